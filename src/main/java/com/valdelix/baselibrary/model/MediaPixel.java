/*
 * Fixed photo and video output sizes, width by height in pixels, all 16:9.
 */
package com.valdelix.baselibrary.model;

/**
 * 拍照/录像的分辨率
 */
public enum MediaPixel {
    P_4K(3840, 2160),
    P_1080(1920, 1080),
    P_720(1280, 720);

    private final int width;
    private final int height;

    MediaPixel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 720p: the size used when photograph is called without one.
     */
    public static MediaPixel getDefault() {
        return P_720;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
