/*
 * Two static helpers: one treats AMap data availability at a coordinate as the domestic-region
 * test, the other checks whether the device language is Chinese.
 */
package com.ws.maplibrary.utils;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.CoordinateConverter;

import java.util.Locale;

public class RegionUtils {


    /**
     * 判断是否国内地区
     *
     * @return true 国内, false 国外
     */
    public static boolean isCh(Context context, double latitude, double longitude) {
        // A new converter is created on every call.
        CoordinateConverter converter = new CoordinateConverter(context);
        return converter.isAMapDataAvailable(latitude, longitude);
    }

    /**
     * 是否中文语言
     */
    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // Logs the language code on every call under the tag "language".
        Log.i("language", language);
        // getLanguage holds only the language part of the locale, so any Chinese region or script
        // gives true.
        return language.endsWith("zh");
    }
}
