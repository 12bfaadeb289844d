/*
 * One method, data, receives a type number with its raw payload bytes.
 */
package com.valdelix.baselibrary.listeners;

/**
 * 解析后的设备数据回调（在主线程调用）
 */
public interface AnalysisListener {
    void data(int type, byte[] data);
}
