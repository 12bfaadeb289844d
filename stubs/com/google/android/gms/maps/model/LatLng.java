// Stands in for com.google.android.gms.maps.model.LatLng (Google Maps SDK): a WGS-84 point.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
