/*
 * Asks the Android media scanner to index one file by absolute path, with no MIME type and no
 * completion callback.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 通知媒体库扫描新文件
     */
    public static void refreshMediaFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
