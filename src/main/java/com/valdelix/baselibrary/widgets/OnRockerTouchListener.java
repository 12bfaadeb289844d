/*
 * Callback for touch events passed on from a rocker container.
 */
package com.valdelix.baselibrary.widgets;

import android.view.MotionEvent;

/**
 * 摇杆容器的触摸事件监听
 */
public interface OnRockerTouchListener {
    void onTouchEvent(MotionEvent event);
}
