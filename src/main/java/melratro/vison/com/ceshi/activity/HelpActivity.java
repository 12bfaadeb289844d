/*
 * Shows the help screen with a back button and a hidden gesture: a rapid chain of taps on the help
 * image opens LogListActivity.
 */
package melratro.vison.com.ceshi.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseActivity;

import melratro.vison.com.ceshi.R;
import melratro.vison.com.ceshi.utils.LanguageUtils;

public class HelpActivity extends BaseActivity {

    /**
     * Time of the previous help-image tap; clickCount counts the taps that each came within 700 ms
     * of the one before.
     */
    private long clickTime = 0;
    private int clickCount = 0;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setFullscreen();
        super.onCreate(savedInstanceState);

        // Runs before the layout is inflated.
        LanguageUtils.setLocale(this);
        setContentView(R.layout.activity_help);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.img_help, R.id.back_btn})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_help:
                // 连续点击
                long currentTime = System.currentTimeMillis();
                // A tap after a pause resets the count to 0, so the count reaches 8 on the ninth
                // tap of an unbroken chain with gaps under 700 ms.
                if (currentTime - clickTime < 700) {
                    clickCount++;
                } else {
                    clickCount = 0;
                }
                clickTime = currentTime;
                if (clickCount >= 8) {
                    // Reset so that opening the log list again needs a new chain of nine quick
                    // taps.
                    clickCount = 0;
                    startActivity(LogListActivity.class);
                }
                break;
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
