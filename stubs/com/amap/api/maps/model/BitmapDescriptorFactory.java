// Stands in for com.amap.api.maps.model.BitmapDescriptorFactory (AMap SDK).
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
