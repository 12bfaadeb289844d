/*
 * Sends Android log messages under one tag at info, debug or error level, all switched off by
 * setShowLog(false). Arguments are joined with single spaces.
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

/**
 * 日志：参数以空格连接，byte[] 打印为十六进制
 */
public class LogUtils {

    private static final String TAG = "LogUtils";
    private static boolean showLog = true;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void i(Object... o) {
        if (showLog) {
            Log.i(TAG, join(o));
        }
    }

    public static void d(Object... o) {
        if (showLog) {
            Log.d(TAG, join(o));
        }
    }

    public static void e(Object... o) {
        if (showLog) {
            Log.e(TAG, join(o));
        }
    }

    private static String join(Object... o) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < o.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // Byte arrays print as hex and everything else, null included, goes through
            // String.valueOf, e.g. i("rx", new byte[]{1, 2}) logs "rx 0102".
            sb.append(o[i] instanceof byte[] ? ObjectUtils.bytesToHexString((byte[]) o[i]) : String.valueOf(o[i]));
        }
        return sb.toString();
    }
}
