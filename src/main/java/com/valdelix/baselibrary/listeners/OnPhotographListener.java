/*
 * A single no-argument callback that takes no data and returns nothing.
 */
package com.valdelix.baselibrary.listeners;

/**
 * 拍照完成回调
 */
public interface OnPhotographListener {
    void onSuccess();
}
