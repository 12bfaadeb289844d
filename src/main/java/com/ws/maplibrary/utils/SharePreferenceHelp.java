/*
 * Lazily creates one process-wide wrapper around the library's private preferences file.
 * getInstance is synchronized, so concurrent first calls build only one instance, and every later
 * call ignores its context argument.
 */
package com.ws.maplibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 地图库的 SharedPreferences ("map_config") 单例.
 */
public class SharePreferenceHelp {

    private static SharePreferenceHelp instance;

    private SharedPreferences sharedPreferences;

    private SharePreferenceHelp(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences("map_config", Context.MODE_PRIVATE);
    }

    public static synchronized SharePreferenceHelp getInstance(Context context) {
        if (instance == null) {
            instance = new SharePreferenceHelp(context);
        }
        return instance;
    }
}
