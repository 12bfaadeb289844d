/*
 * Two separate no-argument callbacks, neither carrying data nor returning a value.
 */
package com.valdelix.baselibrary.listeners;

/**
 * 录像开始/结束回调
 */
public interface OnRecordListener {
    void onStart();

    void onStop();
}
