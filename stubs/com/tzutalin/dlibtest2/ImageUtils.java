// Stand-in for the dlib sample library's ImageUtils (native YUV conversion): the same NV21 ->
// ARGB_8888 conversion (BT.601) written in Java.
package com.tzutalin.dlibtest2;

public class ImageUtils {

    /**
     * NV21 (Y plane, then interleaved V/U at half resolution) to ARGB_8888. halfSize: every
     * second pixel of every second row, so output holds (width/2)*(height/2) pixels.
     */
    public static void convertYUV420SPToARGB8888(byte[] input, int[] output, int width, int height, boolean halfSize) {
        int frameSize = width * height;
        int step = halfSize ? 2 : 1;
        int i = 0;
        for (int j = 0; j + step <= height; j += step) {
            int uvp = frameSize + (j >> 1) * width;
            for (int x = 0; x + step <= width; x += step) {
                int y = (input[j * width + x] & 0xff) - 16;
                if (y < 0) y = 0;
                int v = (input[uvp + (x & ~1)] & 0xff) - 128;
                int u = (input[uvp + (x & ~1) + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                output[i++] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : (c > 262143 ? 262143 : c);
    }
}
