/*
 * Thin static wrappers that pass recording and picture-flip requests to FunctionHelper.
 */
package com.valdelix.baselibrary.utils;

import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.model.MediaPixel;

/**
 * 配乐录像、画面翻转
 */
public class FunctionUtils {

    /**
     * Adds nothing to the listener it extends, so callers can name the listener type through
     * FunctionUtils.
     */
    public interface OnRecordListener extends com.valdelix.baselibrary.listeners.OnRecordListener {
    }

    /**
     * 与 FunctionHelper 同一个录像器，musicPath 的声音写进录像；音乐由调用方播放
     */
    public static void recordByGL(boolean start, String musicPath, MediaPixel pixel, OnRecordListener l) {
        // Passes start, musicPath, pixel and the listener straight through, with the second
        // argument fixed to false.
        FunctionHelper.record(start, false, musicPath, pixel, l);
    }

    /**
     * 画面旋转 180°（开/关）
     */
    public static void switchRev() {
        FunctionHelper.switchRev();
    }
}
