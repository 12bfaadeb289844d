/*
 * Asks Android for runtime permissions on behalf of an Activity. After a refusal, it can show a
 * dialog that leads to this app's system settings page. Each check method records its Activity and
 * then calls requestPermissions; Android delivers the answer to that Activity's
 * onRequestPermissionsResult under the given requestCode. The two dialog methods differ only in
 * their message.
 */
package melratro.vison.com.ceshi.manager;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.lang.ref.WeakReference;

/**
 * Singleton that keeps the last Activity passed to a check method, weakly, so a closed one is not
 * held. The dialog methods use it, so a check call must come first; once it is gone they show
 * nothing.
 */
public class PermissionManager {
    private PermissionManager(){}

    /**
     * The instance is built when getInstance first loads this holder class.
     */
    private static class SingletonHolder {
        private static PermissionManager instance = new PermissionManager();
    }

    public static PermissionManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Replaced by every check call, so a dialog appears on whichever Activity called last.
     */
    private WeakReference<Activity> activity;

    //检查位置读取权限
    public void checkLocationPermission(int requestCode, Activity activity) {
        this.activity = new WeakReference<>(activity);
        // Fine and coarse together: GPS needs fine, and Android 12+ ignores a fine-only request.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        checkPermissionAllGranted(permissions);
        // The request is made on every call; Android shows no prompt for permissions already
        // granted and reports them as granted.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    //检查写入外部存储权限
    public void checkStoragePermission(int requestCode, Activity activity) {
        this.activity = new WeakReference<>(activity);
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        checkPermissionAllGranted(new String[]{permission});
        // Only WRITE_EXTERNAL_STORAGE is requested; its result also comes back under requestCode.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    //判断权限
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Relies on a check method having set this.activity first; both do this on their first
        // line. The loop stops at the first permission not granted and returns true for an empty
        // array.
        Activity activity = this.activity.get();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    //打开权限设置页面
    public void openAppDetails() {
        final Activity activity = this.activity.get();
        // The Activity may have been collected or destroyed by now. A dialog cannot be shown on a
        // destroyed window, so nothing is shown.
        if (activity == null || activity.isDestroyed()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Aerivo需要访问 “手机位置信息”，请到 “应用信息 -> 权限” 中授予！");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // The package: URI points the details screen at this app instead of the list of
                // all apps.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                // Together, these flags open settings as its own task, which leaves no back-stack
                // or recent-apps entry once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                activity.startActivity(intent);
            }
        });
        // A null listener on the negative button only dismisses the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    //打开权限设置页面
    public void openStorageDetails() {
        final Activity activity = this.activity.get();
        // Same flow as openAppDetails, with only the message text changed.
        if (activity == null || activity.isDestroyed()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Aerivo需要访问 “手机储存信息”，请到 “应用信息 -> 权限” 中授予！");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
