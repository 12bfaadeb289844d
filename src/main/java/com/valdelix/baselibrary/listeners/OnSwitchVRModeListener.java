/*
 * Two separate no-argument callbacks, neither carrying data nor returning a value.
 */
package com.valdelix.baselibrary.listeners;

/**
 * VR 模式开关回调
 */
public interface OnSwitchVRModeListener {
    void onOpen();

    void onClose();
}
