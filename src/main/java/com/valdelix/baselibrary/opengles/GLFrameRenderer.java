/*
 * Plain View that keeps the newest camera frame and repaints it. The camera thread hands frames to
 * onFrame, which stores them under the instance lock and posts a redraw; onDraw and FunctionHelper
 * both turn that frame into a fresh Bitmap through getFrameBitmap. Zoom, VR, flip and the overlay
 * image are volatile fields settable from any thread, each followed by postInvalidate.
 */
package com.valdelix.baselibrary.opengles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.tzutalin.dlibtest2.ImageUtils;

/**
 * 视频显示控件。Stands in for the OpenGL ES renderer: draws the latest NV21 frame with a Canvas,
 * scaled by the zoom around the centre, twice side by side in VR mode, turned 180° when reversed,
 * plus the sign (face ornament) bitmap.
 */
public class GLFrameRenderer extends View {

    /**
     * Size of the last instance to be laid out, shared statically.
     */
    public static int mScreenWidth, mScreenHeight;

    public interface OnYuvUpdateListener {
        void onUpdate(byte[] yuv, int width, int height);
    }

    private OnYuvUpdateListener onYuvUpdateListener;

    // 最新一帧，相机线程写入
    private byte[] yuv;
    /**
     * Guarded by the instance lock together with yuv, so a reader never pairs one frame's bytes
     * with another frame's size.
     */
    private int frameWidth, frameHeight;

    private volatile float zoomScale = 1.0f;
    private volatile boolean vrMode;
    private volatile boolean rev;

    private volatile boolean showSign;
    private volatile Bitmap signBitmap;
    private volatile int signX, signY, signW, signH;//signY 从底部往上量

    // 只在 onDraw 中使用
    private final RectF dst = new RectF();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GLFrameRenderer(Context context) {
        super(context);
    }

    public void setOnYuvUpdateListener(OnYuvUpdateListener listener) {
        onYuvUpdateListener = listener;
    }

    /**
     * 相机线程送来一帧：保存，交给监听，重绘
     */
    public void onFrame(byte[] nv21, int width, int height) {
        synchronized (this) {
            yuv = nv21;
            frameWidth = width;
            frameHeight = height;
        }
        OnYuvUpdateListener listener = onYuvUpdateListener;
        if (listener != null) {
            // Runs on the thread that called onFrame, before the redraw is posted.
            listener.onUpdate(nv21, width, height);
        }
        postInvalidate();
    }

    /**
     * 最新一帧转成新的 Bitmap，还没有帧时为 null。任何线程可调用。
     */
    public Bitmap getFrameBitmap() {
        byte[] data;
        int w, h;
        synchronized (this) {
            data = yuv;
            w = frameWidth;
            h = frameHeight;
        }
        if (data == null) {
            return null;
        }
        // One ARGB int per pixel, rebuilt on every call: a 1280×720 frame needs 921,600 ints,
        // about 3.7 MB.
        int[] pixels = new int[w * h];
        ImageUtils.convertYUV420SPToARGB8888(data, pixels, w, h, false);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public void setZoomScale(float scale) {
        zoomScale = scale;
        postInvalidate();
    }

    /**
     * @return 切换后是否为 VR 模式
     */
    public boolean switchVRMode() {
        vrMode = !vrMode;
        postInvalidate();
        return vrMode;
    }

    public void switchRev() {
        rev = !rev;
        postInvalidate();
    }

    public void setShowSignImage(boolean show, int x, int y, int w, int h) {
        signX = x;
        signY = y;
        signW = w;
        signH = h;
        showSign = show;
        postInvalidate();
    }

    public void setSignBitmap(Bitmap bitmap) {
        signBitmap = bitmap;
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mScreenWidth = w;
        mScreenHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frameBitmap = getFrameBitmap();
        if (frameBitmap == null) {
            return;
        }

        int vw = getWidth(), vh = getHeight();
        // In VR mode the view splits into two halves, e.g. a width of 1920 gives pw = 960 per eye.
        int parts = vrMode ? 2 : 1;
        int pw = vw / parts;
        Bitmap sign = signBitmap;
        for (int i = 0; i < parts; i++) {
            canvas.save();
            // Canvas transforms apply to drawing in reverse order: the full-screen image is
            // squeezed to half width, rotated and zoomed about the half's centre, then moved into
            // half i.
            canvas.clipRect(i * pw, 0, (i + 1) * pw, vh);
            canvas.translate(i * pw, 0);
            canvas.scale(zoomScale, zoomScale, pw / 2f, vh / 2f);
            if (rev) {
                canvas.rotate(180, pw / 2f, vh / 2f);
            }
            // 以下按整屏坐标画，VR 模式下横向压到半屏
            canvas.scale((float) pw / vw, 1f);
            // With pw = 960 and vw = 1920 this 0–1920 rectangle lands on 0–960; outside VR the
            // squeeze factor is 1.
            dst.set(0, 0, vw, vh);
            canvas.drawBitmap(frameBitmap, null, dst, paint);
            if (showSign && sign != null) {
                // signY counts from the bottom: vh = 1080, signY = 100, signH = 200 give top 780
                // and bottom 980.
                dst.set(signX, vh - signY - signH, signX + signW, vh - signY);
                canvas.drawBitmap(sign, null, dst, paint);
            }
            // restore pairs with save so each half starts from an untransformed canvas.
            canvas.restore();
        }
    }
}
