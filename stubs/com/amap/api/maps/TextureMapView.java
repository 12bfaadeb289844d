// Stands in for com.amap.api.maps.TextureMapView (AMap SDK map view): a StandInMapView with an AMap,
// no native engine and no tiles. onMapLoaded fires once the view is attached (posted).
package com.amap.api.maps;

import android.content.Context;
import android.view.MotionEvent;

import com.amap.api.maps.model.Marker;

public class TextureMapView extends StandInMapView {

    private final AMap map = new AMap(this);

    public TextureMapView(Context context) {
        super(context);
        post(new Runnable() {
            @Override
            public void run() {
                map.loaded();
            }
        });
    }

    public AMap getMap() {
        return map;
    }

    @Override
    protected void onMarkerTap(Overlay marker) {
        map.markerTapped((Marker) marker);
    }

    @Override
    protected void onMapTap(double lat, double lng) {
        map.mapTapped(lat, lng);
    }

    @Override
    protected void onMapTouch(MotionEvent event) {
        map.touched(event);
    }
}
