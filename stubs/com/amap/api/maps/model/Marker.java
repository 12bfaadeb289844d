// Stands in for com.amap.api.maps.model.Marker (AMap SDK): kept by the stand-in map, drawn as its icon.
package com.amap.api.maps.model;

import android.graphics.Canvas;

import com.amap.api.maps.StandInMapView;

public class Marker implements StandInMapView.Overlay {

    private final StandInMapView map;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private float rotateAngle;  // degrees counter-clockwise

    public Marker(StandInMapView map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.invalidate();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        map.invalidate();
    }

    public String getTitle() {
        return title;
    }

    /**
     * The title is only stored: this stub draws no info window, while the SDK shows the title in
     * the marker's info window.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        map.invalidate();
    }

    public void remove() {
        map.remove(this);
    }

    private int resId() {
        return icon == null ? 0 : icon.getResId();
    }

    @Override
    public void draw(Canvas canvas) {
        map.drawMarker(canvas, position.latitude, position.longitude, resId(), -rotateAngle);
    }

    @Override
    public boolean hit(float x, float y) {
        return map.markerBounds(position.latitude, position.longitude, resId()).contains(x, y);
    }
}
