/*
 * Base for the app's screens, adding a full-screen switch, starting an activity by class, short
 * toasts and a Context getter.
 */
package com.valdelix.baselibrary.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Activity 基类
 */
public class BaseActivity extends Activity {

    /**
     * 全屏无标题，须在 super.onCreate 之前调用
     */
    protected void setFullscreen() {
        // FEATURE_NO_TITLE removes the title bar and FLAG_FULLSCREEN hides the status bar for this
        // window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Builds an explicit Intent from this activity to cls.
     */
    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public Context getContext() {
        return this;
    }
}
