package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.view.MotionEvent;

/**
 * 双指缩放: for each two-finger move, getScale() is the current finger span divided by the span
 * of the previous event, and the listener's onScale is called.
 */
public class MultiTouchGestureDetector {

    private final MultiTouchGestureListener listener;
    private float lastSpan;   // 0: no two-finger gesture going on
    private float scale = 1f;

    public MultiTouchGestureDetector(Context context, MultiTouchGestureListener l) {
        listener = l;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL) {
            lastSpan = 0;
            return true;
        }
        float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        if (action == MotionEvent.ACTION_MOVE && lastSpan > 0 && span > 0) {
            scale = span / lastSpan;
            listener.onScale(this);
        }
        lastSpan = span;
        return true;
    }

    public float getScale() {
        return scale;
    }

    public interface MultiTouchGestureListener {
        void onScale(MultiTouchGestureDetector detector);
    }

    public static class SimpleOnMultiTouchGestureListener implements MultiTouchGestureListener {
        @Override
        public void onScale(MultiTouchGestureDetector detector) {
        }
    }
}
