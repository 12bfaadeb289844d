/*
 * Home screen whose permission requests run as a chain: onCreate asks for location, and that
 * result, granted or not, triggers the storage request. A denial sends the user to a settings
 * screen through PermissionManager. The buttons open calibration or help, or build a language
 * dialog whose choice goes through LanguageUtils and may recreate the activity.
 */
package melratro.vison.com.ceshi.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.valdelix.baselibrary.base.BaseActivity;

import melratro.vison.com.ceshi.R;
import melratro.vison.com.ceshi.manager.PermissionManager;
import melratro.vison.com.ceshi.utils.LanguageUtils;
import melratro.vison.com.ceshi.widget.LanguageDialog;

/**
 * 启动页: asks for location and storage, and opens calibration, help and the language list.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_STORAGE = 2;

    private LanguageDialog languageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);
        // The stored locale is applied before setContentView, so it is in place when the layout is
        // inflated.
        LanguageUtils.setLocale(this);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_calibration).setOnClickListener(this);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_language).setOnClickListener(this);
        PermissionManager.getInstance().checkLocationPermission(REQUEST_LOCATION, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked, and an empty result, as when the request is
        // interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_LOCATION) {
            if (!granted) {
                // Opening the app details does not stop the chain: the storage request below runs
                // either way.
                PermissionManager.getInstance().openAppDetails();
            }
            // 位置权限之后再请求存储权限
            PermissionManager.getInstance().checkStoragePermission(REQUEST_STORAGE, this);
        } else if (requestCode == REQUEST_STORAGE && !granted) {
            PermissionManager.getInstance().openStorageDetails();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_calibration:
                startActivity(CalibrationActivity.class);
                break;
            case R.id.btn_help:
                startActivity(HelpActivity.class);
                break;
            case R.id.btn_language:
                showLanguageDialog();
                break;
        }
    }

    private void showLanguageDialog() {
        // A new dialog is built on each press, and the field keeps the latest one so LanguageClick
        // can dismiss it.
        languageDialog = new LanguageDialog(this);
        languageDialog.setLanguageZhClick(new LanguageClick(LanguageUtils.CHINESE));
        languageDialog.setLanguageEnClick(new LanguageClick(LanguageUtils.ENGLISH));
        languageDialog.setLanguageJpClick(new LanguageClick(LanguageUtils.JAPANESE));
        languageDialog.setLanguageFrClick(new LanguageClick(LanguageUtils.FRENCH));
        languageDialog.setLanguageDeClick(new LanguageClick(LanguageUtils.GERMAN));
        languageDialog.setLanguageItClick(new LanguageClick(LanguageUtils.ITALIAN));
        languageDialog.setLanguageEsClick(new LanguageClick(LanguageUtils.SPANISH));
        languageDialog.show();
    }

    private class LanguageClick implements View.OnClickListener {
        private final int languageType;

        LanguageClick(int languageType) {
            this.languageType = languageType;
        }

        @Override
        public void onClick(View v) {
            // The dialog closes before the language is applied. recreate runs only when the
            // listener reports isRefresh; otherwise the screen stays as it is.
            languageDialog.dismiss();
            LanguageUtils.toSetLanguage(MainActivity.this, languageType, new LanguageUtils.AffirmListener() {
                @Override
                public void onAffirm(boolean isRefresh) {
                    if (isRefresh) {
                        recreate();
                    }
                }
            });
        }
    }
}
