// Stands in for com.google.android.gms.maps.model.Circle (Google Maps SDK): kept by the stand-in map and drawn.
package com.google.android.gms.maps.model;

import android.graphics.Canvas;

import com.amap.api.maps.StandInMapView;

/**
 * This stub has no remove() and no style setters, so once added a circle stays and keeps its
 * colours, unlike the SDK's.
 */
public class Circle implements StandInMapView.Overlay {

    private final StandInMapView map;
    private LatLng center;
    private double radius;  // metres
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;

    public Circle(StandInMapView map, CircleOptions options) {
        this.map = map;
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        map.invalidate();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        map.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        map.drawCircle(canvas, center.latitude, center.longitude, radius, fillColor, strokeColor, strokeWidth);
    }
}
