// Stands in for com.amap.api.maps.model.Circle (AMap SDK): kept by the stand-in map and drawn;
// contains() measures the distance to the centre.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.location.Location;

import com.amap.api.maps.StandInMapView;

/**
 * This stub has no remove() and no colour or width setters, so once added a circle stays on the
 * map with its first look, unlike the SDK's Circle.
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

    public boolean contains(LatLng latLng) {
        float[] distance = new float[1];
        Location.distanceBetween(center.latitude, center.longitude, latLng.latitude, latLng.longitude, distance);
        return distance[0] <= radius;
    }

    @Override
    public void draw(Canvas canvas) {
        map.drawCircle(canvas, center.latitude, center.longitude, radius, fillColor, strokeColor, strokeWidth);
    }
}
