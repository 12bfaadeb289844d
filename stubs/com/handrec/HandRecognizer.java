/*
 * Stand-in for the native hand-gesture engine (a closed native library that no served package
 * provides). It loads the model file like the engine does, but recognises nothing by itself:
 * detect() returns the gesture a test's or run's own call to see() names, NONE otherwise.
 */
package com.handrec;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;

public class HandRecognizer {

    public static final int NONE = -1;
    public static final int PHOTO = 1;
    public static final int VIDEO = 2;

    private static volatile int seen = NONE;

    /**
     * false (and an error log) when the model file is missing or empty.
     */
    public static boolean init(String modelPath) {
        File file = new File(modelPath);
        if (!file.isFile() || file.length() == 0) {
            LogUtils.e("手势模型不可用", modelPath);
            return false;
        }
        return true;
    }

    public static int detect(byte[] nv21, int w, int h) {
        return seen;
    }

    public static void see(int gesture) {
        seen = gesture;
    }
}
