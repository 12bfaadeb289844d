// Stands in for com.google.android.gms.maps.MapView (Google Maps SDK view): a StandInMapView with a
// GoogleMap, no tiles. getMapAsync hands the map over in a posted onMapReady.
package com.google.android.gms.maps;

import android.content.Context;

import com.amap.api.maps.StandInMapView;

public class MapView extends StandInMapView {

    private final GoogleMap map = new GoogleMap(this);

    public MapView(Context context) {
        super(context);
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    protected void onMarkerTap(Overlay marker) {
        // no marker listener: the SDK's default (info window), no map click
    }

    @Override
    protected void onMapTap(double lat, double lng) {
        map.mapTapped(lat, lng);
    }
}
