// Stands in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps SDK): keeps the drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
