/*
 * Base screen for live video: onCreate builds a FrameLayout whose bottom child is the frame
 * renderer, and the overridden setContentView stacks each subclass layout above it. CameraPlayer
 * delivers frames through frameCallback from onResume until onPause; each frame goes to the
 * renderer, then to FunctionHelper for recording, then to onUpdateFrame if output is on. The first
 * frame triggers onCbData(5) once on the UI thread.
 */
package com.valdelix.baselibrary.base;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fh.lib.CameraPlayer;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.widgets.MultiTouchGestureDetector;

/**
 * 视频界面：视频画面在最下层（mLayout 的第 0 个子 View），setContentView 的布局盖在上面。
 * 相机在 onResume 开始，onPause 停止。
 */
public class BaseFilterActivity extends BaseActivity {

    protected FrameLayout mLayout;
    protected View contentView;
    protected GLFrameRenderer glFrameRenderer;

    private final CameraPlayer cameraPlayer = new CameraPlayer();
    private MultiTouchGestureDetector touchDetector;
    private boolean touchZoomScale;
    private volatile boolean outputVideo;
    private volatile boolean firstFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate, because window features cannot be requested once content
        // exists.
        setFullscreen();
        super.onCreate(savedInstanceState);
        mLayout = new FrameLayout(this);
        glFrameRenderer = new GLFrameRenderer(this);
        mLayout.addView(glFrameRenderer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Calls the super version directly so the override below does not try to add mLayout into
        // itself.
        super.setContentView(mLayout);
        // FunctionHelper keeps this renderer in a static field, so photos and recordings follow
        // the last created video screen.
        FunctionHelper.setRenderer(glFrameRenderer);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with mLayout as parent gives the layout FrameLayout params; addView then puts
        // it above the renderer. Subclasses must call this after super.onCreate, once mLayout
        // exists.
        contentView = getLayoutInflater().inflate(layoutResID, mLayout, false);
        mLayout.addView(contentView);
    }

    /**
     * 第一帧之前盖住视频的 View；第一帧到来时 onCbData(5, null, 0)
     */
    protected void setMJHideView(View v) {
        v.bringToFront();
    }

    protected void initTouchZoom(MultiTouchGestureDetector.SimpleOnMultiTouchGestureListener l) {
        touchDetector = new MultiTouchGestureDetector(this, l);
    }

    protected void setTouchZoomScale(boolean on) {
        touchZoomScale = on;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchZoomScale) {
            // The detector only observes; the event still reaches the views. initTouchZoom must
            // run before scaling is turned on.
            touchDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void switchCamera() {
        cameraPlayer.switchStream();
    }

    /**
     * 打开后每一帧也交给 onUpdateFrame（相机线程）
     */
    protected void setOutputVideo(boolean on) {
        outputVideo = on;
    }

    /**
     * @param cmd 0 拍照完成，obj 为图片路径；5 第一帧已显示
     */
    public void onCbData(int cmd, byte[] obj, int arg1) {
    }

    public void onUpdateFrame(byte[] nv21, int width, int height) {
    }

    private final CameraPlayer.Callback frameCallback = new CameraPlayer.Callback() {
        @Override
        public void onFrame(byte[] nv21, int width, int height) {
            // The renderer is updated first so that FunctionHelper.onNewFrame, which reads the
            // renderer's latest frame, records this one.
            glFrameRenderer.onFrame(nv21, width, height);
            FunctionHelper.onNewFrame();
            if (outputVideo) {
                onUpdateFrame(nv21, width, height);
            }
            if (!firstFrame) {
                // Never reset, so onCbData(5) fires once per activity instance, not again after a
                // pause and resume.
                firstFrame = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCbData(5, null, 0);
                    }
                });
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        cameraPlayer.start(frameCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraPlayer.stop();
    }
}
