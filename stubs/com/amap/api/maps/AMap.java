// Stands in for com.amap.api.maps.AMap (AMap 3D map SDK, whose native engine cannot load under
// Robolectric): the map of a TextureMapView. Camera and overlays live in the stand-in view.
package com.amap.api.maps;

import android.location.Location;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private final StandInMapView view;
    private final UiSettings uiSettings = new UiSettings();
    private LocationSource locationSource;
    private int myLocationIcon;

    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapLoadedListener onMapLoadedListener;
    private OnMapTouchListener onMapTouchListener;

    AMap(StandInMapView view) {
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

    public void setMyLocationStyle(MyLocationStyle style) {
        // Only the style's icon is kept; its other settings, such as the accuracy circle colours,
        // are dropped, whereas the SDK applies them.
        myLocationIcon = style.getMyLocationIcon() == null ? 0 : style.getMyLocationIcon().getResId();
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition p = update.position;
        if (p != null) {
            view.setCamera(p.target.latitude, p.target.longitude, p.zoom, p.tilt, p.bearing);
        } else {
            view.setCamera(view.targetLat, view.targetLng, update.zoom, view.tilt, view.bearing);
        }
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(new LatLng(view.targetLat, view.targetLng), view.zoom, view.tilt, view.bearing);
    }

    public void setLocationSource(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    /** Activates the location source; the fixes it pushes show the location and the camera follows them. */
    public void setMyLocationEnabled(boolean enabled) {
        // Disabling does nothing, and with no source set no location ever shows. The SDK instead
        // deactivates the source when the layer is turned off and uses its own positioning when
        // none is set.
        if (enabled && locationSource != null) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    view.setMyLocation(location, true, myLocationIcon);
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

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        onMapLoadedListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        onMapTouchListener = listener;
    }

    // ---- from TextureMapView

    void loaded() {
        if (onMapLoadedListener != null) {
            onMapLoadedListener.onMapLoaded();
        }
    }

    void markerTapped(Marker marker) {
        // not consumed: the SDK's default (info window) and no map click
        if (onMarkerClickListener != null) {
            onMarkerClickListener.onMarkerClick(marker);
        }
    }

    void mapTapped(double lat, double lng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(new LatLng(lat, lng));
        }
    }

    void touched(MotionEvent event) {
        if (onMapTouchListener != null) {
            onMapTouchListener.onTouch(event);
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }
}
