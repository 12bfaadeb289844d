package com.ws.maplibrary.listener;

import com.ws.maplibrary.model.LngLat;

/**
 * 地图点击事件的监听
 */

public interface OnMapClickListener {

    /** 地图上回调事件对应的经纬度坐标 **/
    void onMapClick(LngLat lnglat);
}
