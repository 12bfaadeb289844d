/*
 * Static album configuration: init overwrites all five fields at once, and until it runs they hold
 * Java defaults (null and false).
 */
package com.photoalbum.entity;

import java.util.Locale;

/**
 * Album settings, set once by MyApplication.
 */
public class Setting {

    public static Locale locale;
    public static String albumName;
    public static String albumPath;
    public static boolean debug;
    public static boolean showVideo;

    public static void init(Locale locale, String albumName, String albumPath, boolean debug, boolean showVideo) {
        Setting.locale = locale;
        Setting.albumName = albumName;
        Setting.albumPath = albumPath;
        Setting.debug = debug;
        Setting.showVideo = showVideo;
    }
}
