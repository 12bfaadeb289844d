/*
 * Static app helpers: init stores a Context and the screen size in landscape order, and the other
 * methods read from them.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * 应用级信息：上下文、横屏尺寸、调试标志、语言
 */
public class AppUtils {

    // 横屏尺寸：宽取长边，高取短边
    public static int WIDTH_PIXELS;
    public static int HEIGHT_PIXELS;

    private static Context context;

    public static void init(Context c) {
        // Called before Application.onCreate, when getApplicationContext() may still be null.
        Context app = c.getApplicationContext();
        context = app != null ? app : c;
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        // e.g. a portrait 1080×1920 screen gives WIDTH_PIXELS 1920 and HEIGHT_PIXELS 1080.
        WIDTH_PIXELS = Math.max(dm.widthPixels, dm.heightPixels);
        HEIGHT_PIXELS = Math.min(dm.widthPixels, dm.heightPixels);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        // Needs init first, since context is null before it runs.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isChinese() {
        // Matches any Chinese locale, whatever its region or script.
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
