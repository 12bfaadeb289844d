// Stands in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, which needs the Play services
// app): the map of a MapView. Camera and overlays live in the stand-in view (com.amap.api.maps.StandInMapView).
package com.google.android.gms.maps;

import android.location.Location;

import com.amap.api.maps.StandInMapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final StandInMapView view;
    private final UiSettings uiSettings = new UiSettings();
    private LocationSource locationSource;
    private OnMapClickListener onMapClickListener;

    GoogleMap(StandInMapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
        view.setMapType(type);
    }

    public int getMapType() {
        return view.getMapType();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.position;
        view.setCamera(p.target.latitude, p.target.longitude, p.zoom, p.tilt, p.bearing);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(new LatLng(view.targetLat, view.targetLng), view.zoom, view.tilt, view.bearing);
    }

    public void setLocationSource(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    /** Activates the location source; the first fix it pushes also centres the camera (the my-location button). */
    public void setMyLocationEnabled(boolean enabled) {
        // Only enabling does anything here. Disabling never calls deactivate, and with no source
        // set nothing happens; the SDK deactivates the source on disable and uses its own provider
        // when none is set.
        if (enabled && locationSource != null) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    view.setMyLocation(location, false, 0);
                }
            });
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(view, options);
        view.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(view, options);
        view.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(view, options);
        view.add(circle);
        return circle;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    void mapTapped(double lat, double lng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(new LatLng(lat, lng));
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }
}
