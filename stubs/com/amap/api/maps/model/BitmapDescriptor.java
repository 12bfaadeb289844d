// Stands in for com.amap.api.maps.model.BitmapDescriptor (AMap SDK): keeps the drawable resource id.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
