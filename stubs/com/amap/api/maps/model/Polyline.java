// Stands in for com.amap.api.maps.model.Polyline (AMap SDK): kept by the stand-in map and drawn.
package com.amap.api.maps.model;

import android.graphics.Canvas;

import com.amap.api.maps.StandInMapView;

import java.util.ArrayList;
import java.util.List;

public class Polyline implements StandInMapView.Overlay {

    private final StandInMapView map;
    private List<LatLng> points;
    /**
     * These are fixed when the polyline is built: this stub has no setColor or setWidth, which the
     * SDK's Polyline offers.
     */
    private final int color;
    private final float width;

    public Polyline(StandInMapView map, PolylineOptions options) {
        this.map = map;
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        map.invalidate();
    }

    public void remove() {
        map.remove(this);
    }

    @Override
    public void draw(Canvas canvas) {
        double[] latLngs = new double[points.size() * 2];
        for (int i = 0; i < points.size(); i++) {
            latLngs[2 * i] = points.get(i).latitude;
            latLngs[2 * i + 1] = points.get(i).longitude;
        }
        map.drawLine(canvas, latLngs, color, width);
    }
}
