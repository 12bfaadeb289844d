/*
 * Shows one interactive map inside a RelativeLayout, choosing at init time between an AMap
 * TextureMapView and a Google MapView. It feeds device locations and compass headings into that
 * map, draws the plane, the home point and a numbered waypoint route, and reports taps back as
 * WGS-84 coordinates. Callers pass WGS-84 coordinates; on the AMap side each point is converted to
 * GCJ-02 before drawing and back again for callbacks. Call init first, then forward the host's
 * onResume, onPause, onSaveInstanceState and onDestroy. The china flag picks which half of each
 * paired field and each if/else branch is used.
 */
package com.ws.maplibrary;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.ws.maplibrary.location.LocationUtils;
import com.ws.maplibrary.model.LngLat;
import com.ws.maplibrary.utils.CompassUtils;
import com.ws.maplibrary.utils.CoordinateTransformUtil;
import com.ws.maplibrary.utils.RegionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnMapReadyCallback to receive the asynchronously created GoogleMap, and
 * LocationListener so LocationUtils can push fixes straight into setMyLocation.
 */
public class CustomMapView extends RelativeLayout implements OnMapReadyCallback, LocationListener {

    /**
     * Radius of the location circle, also the distance limit for waypoints on the Google side;
     * static and public, so it is shared by every instance and read again on each location update.
     */
    public static int CIRCLE_RADIUS = 300;

    private static String TAG = "CustomMapView";

    private LocationUtils locationUtils;
    private CompassUtils compassUtils;

    /**
     * Last known fix read once in init; it is replayed when the Google map becomes ready, and
     * updatePlaneMarkerTitle's AMap branch measures from it.
     */
    private Location lastLocation;
    /**
     * Latest WGS-84 fix passed to setMyLocation, never converted; the touch check and Google
     * waypoint check measure from it.
     */
    private Location myLocation;
    private com.google.android.gms.maps.LocationSource.OnLocationChangedListener gLocationChangedListener;
    private LocationSource.OnLocationChangedListener aLocationChangedListener;

    /**
     * Selects AMap when true and Google Maps when false; set once in init, and only the matching
     * map view and map are created.
     */
    private boolean china = true;
    /**
     * When false, the AMap touch listener stops checking camera drift, so locationChange keeps its
     * current value.
     */
    private boolean checkLocationChange = true;
    /**
     * Gate for forwarding fixes to AMap's location layer; cleared when the user drags the camera
     * away from the device and set again when AMap activates the location source.
     */
    private boolean locationChange = true;

    private TextureMapView gaodeMv;
    private AMap gaodeMap;
    private MapView googleMv;
    private GoogleMap googleMap;

    private Polyline gaodePolyline;
    private com.google.android.gms.maps.model.Polyline googlePolyline;

    private Marker gaodeTargetMarker;
    private com.google.android.gms.maps.model.Marker googleTargetMarker;

    private Marker gaodePlaneToFlyMarker;
    private Polyline gaodePlaneToFlyLine;
    private com.google.android.gms.maps.model.Marker googlePlaneToFlyMarker;
    private com.google.android.gms.maps.model.Polyline googlePlaneToFlyLine;

    private Marker gaodePlaneMarker;
    private com.google.android.gms.maps.model.Marker googlePlaneMarker;

    private Circle gaodeCircle;
    private com.google.android.gms.maps.model.Circle googleCircle;
    /**
     * Static switch read by setMyLocation; while false no circle is created, and addMarker then
     * adds nothing because both branches require a non-null circle.
     */
    public static boolean showCircle = false;

    /**
     * The marker lists and lngLatList grow and shrink together in addMarker, cleanLastMarker and
     * cleanAllMarker, so index i in each refers to the same waypoint.
     */
    private List<Marker> gaodeMarkerList = new ArrayList<>();
    private List<com.google.android.gms.maps.model.Marker> googleMarkerList = new ArrayList<>();

    private List<LngLat> lngLatList = new ArrayList<>();

    /**
     * Set once init has run; isMapReady is set 1500 ms after the map reports it has loaded, and
     * movePlane, showPlaneToFlyMarker and the compass all do nothing until then.
     */
    private boolean init = false;
    private boolean isMapReady = false;

    /**
     * Sixteen waypoint icons, one per slot; addMarker's limit of 16 keeps its index within this
     * array.
     */
    private int[] markerIcons = {R.drawable.icon_gcoding_start, R.drawable.icon_gcoding2, R.drawable.icon_gcoding3, R.drawable.icon_gcoding4,
            R.drawable.icon_gcoding5, R.drawable.icon_gcoding6, R.drawable.icon_gcoding7, R.drawable.icon_gcoding8,
            R.drawable.icon_gcoding9, R.drawable.icon_gcoding10, R.drawable.icon_gcoding11, R.drawable.icon_gcoding12,
            R.drawable.icon_gcoding13, R.drawable.icon_gcoding14, R.drawable.icon_gcoding15, R.drawable.icon_gcoding_end};

    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before any other method: LocationUtils supplies the last fix, and RegionUtils
     * decides from its coordinates, or from the context alone when there is no fix, which map
     * engine to build.
     */
    public void init(Context context) {
        locationUtils = new LocationUtils(context);
        lastLocation = locationUtils.getLastKnownLocation();
        if (lastLocation != null) {
            china = RegionUtils.isCh(context, lastLocation.getLatitude(), lastLocation.getLongitude());
        } else {
            china = RegionUtils.isZh(context);
        }

        // The map view goes in at child index 0, beneath any other children, and gets null for its
        // saved state; AMap hands back its map right away, while Google delivers it later through
        // onMapReady.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (china) {
            gaodeMv = new TextureMapView(context);
            addView(gaodeMv, 0, layoutParams);
            gaodeMv.onCreate(null);
            gaodeMap = gaodeMv.getMap();
            initGaode();
        } else {
            googleMv = new MapView(context);
            addView(googleMv, 0, layoutParams);
            googleMv.onCreate(null);
            googleMv.getMapAsync(this);
        }

        // Draws the last known fix right away; on the Google side the location listener is not yet
        // attached, so onMapReady replays the same fix.
        if (lastLocation != null) {
            setMyLocation(lastLocation);
        }
        locationUtils.setLocationListener(this);

        init = true;

    }

    /**
     * Sets up the AMap: gestures and controls, an icon-only location style with a transparent
     * accuracy circle, zoom 18, and a LocationSource that lets setMyLocation push fixes. It also
     * wires tap, marker, load and touch listeners.
     */
    private void initGaode() {
        gaodeMap.setMapType(AMap.MAP_TYPE_NORMAL);

        UiSettings uiSettings = gaodeMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setZoomControlsEnabled(true);//控制放大缩小按钮
        uiSettings.setCompassEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScaleControlsEnabled(true);

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location));
        myLocationStyle.strokeColor(Color.TRANSPARENT);//设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);//设置圆形的填充颜色
        gaodeMap.setMyLocationStyle(myLocationStyle);

        gaodeMap.moveCamera(CameraUpdateFactory.zoomTo(18));

        gaodeMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                Log.i(TAG, "-LocationSource.activate-");
                locationChange = true;
                aLocationChangedListener = onLocationChangedListener;
            }

            @Override
            public void deactivate() {
                Log.i(TAG, "-LocationSource.deactivate-");
            }
        });
        gaodeMap.setMyLocationEnabled(true);// 可触发定位并显示定位层

        gaodeMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (onMapClickListener != null) {
                    gaodeClickLng = latLng.longitude;
                    gaodeClickLat = latLng.latitude;
                    double[] wgs = CoordinateTransformUtil.gcj02towgs84(latLng.longitude, latLng.latitude);
                    onMapClickListener.onMapClick(new LngLat(wgs[0], wgs[1]));
                }
            }
        });

        gaodeMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (onMapClickListener != null) {
                    LatLng latLng = marker.getPosition();
                    gaodeClickLng = latLng.longitude;
                    gaodeClickLat = latLng.latitude;
                    double[] wgs = CoordinateTransformUtil.gcj02towgs84(latLng.longitude, latLng.latitude);
                    onMapClickListener.onMapClick(new LngLat(wgs[0], wgs[1]));
                    return true;
                } else {
                    return false;
                }
            }
        });

        gaodeMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                if (onMapReadyListener != null) {
                    onMapReadyListener.onMapReady();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isMapReady = true;
                    }
                }, 1500);
            }
        });

        gaodeMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                if (!checkLocationChange) {
                    return;
                }
                CameraPosition cameras = gaodeMap.getCameraPosition();
                if (myLocation != null) {
                    double[] gcj = CoordinateTransformUtil.wgs84togcj02(myLocation.getLongitude(), myLocation.getLatitude());

                    double distance = LocationUtils.getDistance(gcj[0], gcj[1],
                            cameras.target.longitude, cameras.target.latitude);
                    if (distance > 3) {
                        locationChange = false;
                    }
                }

            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.i(TAG, "-onMapReady-");
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        com.google.android.gms.maps.UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);//控制放大缩小按钮
        uiSettings.setCompassEnabled(true);
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setMapToolbarEnabled(false);

        googleMap.setLocationSource(new com.google.android.gms.maps.LocationSource() {
            @Override
            public void activate(OnLocationChangedListener listener) {
                Log.i(TAG, "-LocationSource.activate-");
                gLocationChangedListener = listener;
            }

            @Override
            public void deactivate() {
                Log.i(TAG, "-LocationSource.deactivate-");
            }
        });
        googleMap.setMyLocationEnabled(true);// 可触发定位并显示定位层

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                // Stores the tap for addMarker and beginFlying; no marker-click listener is set on
                // the Google map, so only map taps are reported.
                if (onMapClickListener != null) {
                    googleClickLng = latLng.longitude;
                    googleClickLat = latLng.latitude;
                    onMapClickListener.onMapClick(new LngLat(latLng.longitude, latLng.latitude));
                }
            }
        });

        if (lastLocation != null) {
            setMyLocation(lastLocation);
        }

        if (onMapReadyListener != null) {
            onMapReadyListener.onMapReady();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isMapReady = true;
            }
        }, 1500);
    }

    /**
     * Rotates the camera to the compass heading plus 90 degrees while keeping target, zoom and
     * tilt. For example, degree 20 gives bearing 110. Needs the selected map to exist already.
     */
    public void moveCamera(float degree) {
        if (china) {
            CameraPosition cameraPosition = gaodeMap.getCameraPosition();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(cameraPosition.target, cameraPosition.zoom, cameraPosition.tilt, degree + 90));
            gaodeMap.moveCamera(cameraUpdate);
        } else {
            com.google.android.gms.maps.model.CameraPosition cameraPosition = googleMap.getCameraPosition();
            com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new com.google.android.gms.maps.model.CameraPosition(cameraPosition.target, cameraPosition.zoom, cameraPosition.tilt, degree + 90));
            googleMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Stores the WGS-84 fix, then pushes it to whichever engine has activated its location source.
     * AMap gets a GCJ-02 copy, and only while locationChange is true; Google gets the fix as is.
     * While showCircle is set, it also creates or moves the CIRCLE_RADIUS circle.
     */
    public void setMyLocation(Location location) {
        myLocation = location;

        if (aLocationChangedListener != null) {
            double[] gcj = CoordinateTransformUtil.wgs84togcj02(location.getLongitude(), location.getLatitude());

            // Copies the fix so that the stored myLocation and the caller's object keep their
            // WGS-84 coordinates.
            Location gcjLocation = new Location(location);
            gcjLocation.setLongitude(gcj[0]);
            gcjLocation.setLatitude(gcj[1]);
            if (locationChange) {
                aLocationChangedListener.onLocationChanged(gcjLocation);
            }

            // Unlike the location push above, the circle is moved even while locationChange is
            // false.
            if (showCircle) {
                LatLng latLng = new LatLng(gcj[1], gcj[0]);
                if (gaodeCircle == null) {
                    gaodeCircle = gaodeMap.addCircle(new CircleOptions().center(latLng).radius(CIRCLE_RADIUS).fillColor(Color.TRANSPARENT).strokeColor(Color.parseColor("#ceff0000")).strokeWidth(6));
                } else {
                    gaodeCircle.setCenter(latLng);
                    gaodeCircle.setRadius(CIRCLE_RADIUS);
                }
            }

        }

        if (gLocationChangedListener != null) {
            gLocationChangedListener.onLocationChanged(location);

            if (showCircle) {
                com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
                if (googleCircle == null) {
                    googleCircle = googleMap.addCircle(new com.google.android.gms.maps.model.CircleOptions().center(latLng).radius(CIRCLE_RADIUS).fillColor(Color.TRANSPARENT).strokeColor(Color.parseColor("#ceff0000")).strokeWidth(6));
                } else {
                    googleCircle.setCenter(latLng);
                    googleCircle.setRadius(CIRCLE_RADIUS);
                }
            }
        }

    }

    /**
     * Creates the plane marker on the first call and moves it afterwards. The marker's angle
     * combines the plane heading with the camera bearing so it stays right while the map rotates;
     * a line to the home marker is redrawn when one exists. Does nothing before isMapReady.
     */
    public void movePlane(double lng, double lat, float rotate) {
        if (!isMapReady) {
            return;
        }

        if (china) {
            double[] gcj = CoordinateTransformUtil.wgs84togcj02(lng, lat);
            LatLng latLng = new LatLng(gcj[1], gcj[0]);
            if (gaodePlaneMarker == null) {
                gaodePlaneMarker = gaodeMap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_plane_location)));
            } else {
                gaodePlaneMarker.setPosition(latLng);
            }
            // AMap angle is bearing plus rotate; for example, camera bearing 30 and rotate 10 give
            // 40.
            float bearing = gaodeMap.getCameraPosition().bearing;
            gaodePlaneMarker.setRotateAngle(bearing + rotate);

            if (gaodePlaneToFlyMarker != null) {
                List<LatLng> list = new ArrayList<>();
                list.add(gaodePlaneToFlyMarker.getPosition());
                list.add(latLng);
                if (gaodePlaneToFlyLine == null) {
                    gaodePlaneToFlyLine = gaodeMap.addPolyline(new PolylineOptions().addAll(list).width(10f).color(Color.parseColor("#ceff0000")));
                } else {
                    gaodePlaneToFlyLine.setPoints(list);
                }
            }
        } else {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lat, lng);
            if (googlePlaneMarker == null) {
                googlePlaneMarker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                        .position(latLng)
                        .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.img_plane_location)));
            } else {
                googlePlaneMarker.setPosition(latLng);
            }

            // Google rotation is (360 − bearing) − rotate; for example, bearing 30 and rotate 10
            // give 330 − 10 = 320.
            float bearing = 360 - googleMap.getCameraPosition().bearing;
            googlePlaneMarker.setRotation(bearing - rotate);

            if (googlePlaneToFlyMarker != null) {
                List<com.google.android.gms.maps.model.LatLng> list = new ArrayList<>();
                list.add(googlePlaneToFlyMarker.getPosition());
                list.add(latLng);
                if (googlePlaneToFlyLine == null) {
                    googlePlaneToFlyLine = googleMap.addPolyline(new com.google.android.gms.maps.model.PolylineOptions().addAll(list).width(10).color(Color.parseColor("#ceff0000")));
                } else {
                    googlePlaneToFlyLine.setPoints(list);
                }
            }
        }
    }

    /**
     * Adds a standalone plane marker whose title shows the WGS-84 coordinates and the time,
     * formatted in the device's default zone. Types 1 to 4 pick an icon and any other value uses
     * the default one. These markers are not kept in any field or list, so the clean methods leave
     * them in place.
     */
    public void addPlaneMarker(double lng, double lat, long time, int type) {
        String info = String.format("Latitude:%s\nLongitude:%s\nTime:%s", lat, lng, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(time)));

        int imgId = R.drawable.img_plane_location;
        switch (type) {
            case 1:
                imgId = R.drawable.img_plane_location1;
                break;
            case 2:
                imgId = R.drawable.img_plane_location2;
                break;
            case 3:
                imgId = R.drawable.img_plane_location3;
                break;
            case 4:
                imgId = R.drawable.img_plane_location4;
                break;
        }

        if (china) {
            double[] gcj = CoordinateTransformUtil.wgs84togcj02(lng, lat);
            LatLng latLng = new LatLng(gcj[1], gcj[0]);
            gaodeMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(info)
                    .icon(BitmapDescriptorFactory.fromResource(imgId)));
        } else {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lat, lng);
            googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                    .position(latLng)
                    .title(info)
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(imgId)));
        }
    }

    /**
     * Builds a distance title for the plane marker. The AMap branch converts the marker back to
     * WGS-84 and measures from lastLocation, ignoring the argument, and also shows the GCJ-02
     * coordinates. The Google branch measures from the given location. The integer cast drops the
     * fraction, so 12.9 shows as 12.
     */
    private void updatePlaneMarkerTitle(Location location) {
        if (china) {
            if (gaodePlaneMarker != null) {
                LatLng latLng = gaodePlaneMarker.getPosition();
                double[] wgs = CoordinateTransformUtil.gcj02towgs84(latLng.longitude, latLng.latitude);
                String info = "Distance:" + (int) LocationUtils.getDistance(lastLocation.getLongitude(), lastLocation.getLatitude(), wgs[0], wgs[1])
                        + "/m"
                        + "\nLatitude:" + latLng.latitude
                        + "\nLongitude:" + latLng.longitude;
                gaodePlaneMarker.setTitle(info);
            }
        } else {
            if (googlePlaneMarker != null) {
                com.google.android.gms.maps.model.LatLng latLng = googlePlaneMarker.getPosition();
                String info = "Distance:" + (int) LocationUtils.getDistance(location.getLongitude(), location.getLatitude(), latLng.longitude, latLng.latitude)
                        + "/m";
                googlePlaneMarker.setTitle(info);
            }
        }
    }

    private double gaodeClickLng;
    private double gaodeClickLat;
    private double googleClickLng;
    private double googleClickLat;

    /**
     * Draws a target marker at the last stored tap and a blue line to it from the given WGS-84
     * start point, replacing any earlier target and line. The tap fields start at 0,0 until a tap
     * happens.
     */
    public void beginFlying(double lng, double lat) {
        if (china) {
            LatLng latLng = new LatLng(gaodeClickLat, gaodeClickLng);
            if (gaodeTargetMarker != null) {
                gaodeTargetMarker.remove();
            }
            gaodeTargetMarker = gaodeMap.addMarker(new MarkerOptions().position(latLng));

            // Only the start point needs converting; the stored AMap tap is already GCJ-02.
            double[] gcj = CoordinateTransformUtil.wgs84togcj02(lng, lat);

            List<LatLng> latLngList = new ArrayList<>();
            latLngList.add(new LatLng(gcj[1], gcj[0]));
            latLngList.add(latLng);
            if (gaodePolyline != null) {
                gaodePolyline.remove();
            }
            // The line is kept in the same field that addMarker uses for the waypoint route, so
            // drawing one replaces the other.
            gaodePolyline = gaodeMap.addPolyline(new PolylineOptions().addAll(latLngList).width(10).color(Color.BLUE));
        } else {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(googleClickLat, googleClickLng);
            if (googleTargetMarker != null) {
                googleTargetMarker.remove();
            }
            googleTargetMarker = googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions().position(latLng));

            List<com.google.android.gms.maps.model.LatLng> latLngList = new ArrayList<>();
            latLngList.add(new com.google.android.gms.maps.model.LatLng(lat, lng));
            latLngList.add(latLng);
            if (googlePolyline != null) {
                googlePolyline.remove();
            }
            googlePolyline = googleMap.addPolyline(new com.google.android.gms.maps.model.PolylineOptions().addAll(latLngList).width(10).color(Color.BLUE));
        }
    }

    /**
     * Removes target markers and lines for both engines, then clears every waypoint through
     * cleanAllMarker.
     */
    public void finishFlying() {
        if (gaodePolyline != null) {
            gaodePolyline.remove();
        }
        if (gaodeTargetMarker != null) {
            gaodeTargetMarker.remove();
        }

        if (googlePolyline != null) {
            googlePolyline.remove();
        }
        if (googleTargetMarker != null) {
            googleTargetMarker.remove();
        }
        cleanAllMarker();
    }

    /**
     * Adds a waypoint at the last stored tap, appends lngLat to the saved list and redraws the
     * blue route through all markers. Skipped when 16 points are already saved, when the circle is
     * missing, when the point is outside the circle and when lngLat is already saved. Points are
     * compared by their toString text.
     */
    public void addMarker(LngLat lngLat) {
        boolean has = false;
        for (LngLat saved : lngLatList) {
            if (saved.toString().equals(lngLat.toString())) {
                has = true;
                break;
            }
        }

        // Only warns; the size check in each branch below is what skips the add.
        if (lngLatList.size() >= 16) {
            Toast.makeText(getContext(), R.string.marker_mix_alert, Toast.LENGTH_SHORT).show();
        }

        if (china) {
            // AMap tests the stored GCJ-02 tap against the circle itself; the Google branch
            // instead measures lngLat's distance from myLocation against CIRCLE_RADIUS.
            if (lngLatList.size() < 16 && gaodeCircle != null && gaodeCircle.contains(new LatLng(gaodeClickLat, gaodeClickLng)) && !has) {
                LatLng latLng = new LatLng(gaodeClickLat, gaodeClickLng);

                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(BitmapDescriptorFactory.fromResource(markerIcons[gaodeMarkerList.size()]));
                Marker marker = gaodeMap.addMarker(markerOptions);
                gaodeMarkerList.add(marker);
                lngLatList.add(lngLat);

                PolylineOptions polylineOptions = new PolylineOptions().color(Color.BLUE).width(10);
                // Re-icons every marker after each add. With two or more markers the first gets
                // the start icon, the last the end icon and the rest their slot icon. A lone
                // marker matches only the last-index case and so shows the end icon.
                for (int i = 0; i < gaodeMarkerList.size(); i++) {
                    Marker marker1 = gaodeMarkerList.get(i);
                    polylineOptions.add(marker1.getPosition());
                    if (gaodeMarkerList.size() > 1 && i == 0) {
                        marker1.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_start));
                    } else if ((gaodeMarkerList.size() - 1) == i) {
                        marker1.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_end));
                    } else {
                        marker1.setIcon(BitmapDescriptorFactory.fromResource(markerIcons[i]));
                    }
                }
                if (gaodePolyline != null) {
                    gaodePolyline.remove();
                }
                gaodePolyline = gaodeMap.addPolyline(polylineOptions);
            }
        } else {
            if (lngLatList.size() < 16 && googleCircle != null
                    && getMyLocation() != null
                    && LocationUtils.getDistance(getMyLocation().getLongitude(), getMyLocation().getLatitude(), lngLat.getLongitude(), lngLat.getLatitude()) < CIRCLE_RADIUS
                    && !has) {
                com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(googleClickLat, googleClickLng);

                com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
                markerOptions.position(latLng);
                markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(markerIcons[lngLatList.size()]));
                com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(markerOptions);
                googleMarkerList.add(marker);
                lngLatList.add(lngLat);

                com.google.android.gms.maps.model.PolylineOptions polylineOptions = new com.google.android.gms.maps.model.PolylineOptions().color(Color.BLUE).width(10);
                for (int i = 0; i < googleMarkerList.size(); i++) {
                    com.google.android.gms.maps.model.Marker marker1 = googleMarkerList.get(i);
                    polylineOptions.add(marker1.getPosition());
                    if (googleMarkerList.size() > 1 && i == 0) {
                        marker1.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_start));
                    } else if ((googleMarkerList.size() - 1) == i) {
                        marker1.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_end));
                    } else {
                        marker1.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(markerIcons[i]));
                    }
                }
                if (googlePolyline != null) {
                    googlePolyline.remove();
                }
                googlePolyline = googleMap.addPolyline(polylineOptions);
            }
        }
    }

    /**
     * Removes the route line and every waypoint marker for the active engine and empties both
     * lists; only the active engine's list is cleared.
     */
    public void cleanAllMarker() {
        if (china) {
            if (gaodePolyline != null) {
                gaodePolyline.remove();
            }
            for (Marker marker : gaodeMarkerList) {
                marker.remove();
            }
            gaodeMarkerList.clear();
            lngLatList.clear();
        } else {
            if (googlePolyline != null) {
                googlePolyline.remove();
            }
            for (com.google.android.gms.maps.model.Marker marker : googleMarkerList) {
                marker.remove();
            }
            googleMarkerList.clear();
            lngLatList.clear();
        }
    }

    /**
     * Undoes the last addMarker. After the removal the new last marker gets the end icon only if
     * more than one remains, so a single survivor keeps its start icon. Then the route is rebuilt
     * from what is left, and with no markers left an empty polyline is added.
     */
    public void cleanLastMarker() {
        if (china) {
            if (!gaodeMarkerList.isEmpty()) {
                Marker marker = gaodeMarkerList.get(gaodeMarkerList.size() - 1);
                marker.remove();

                gaodeMarkerList.remove(marker);

                if (gaodeMarkerList.size() > 1) {
                    gaodeMarkerList.get(gaodeMarkerList.size() - 1).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_end));
                }

                // Assumes lngLatList holds as many entries as the marker list; an empty lngLatList
                // here would throw.
                lngLatList.remove(lngLatList.size() - 1);

                PolylineOptions polylineOptions = new PolylineOptions().color(Color.BLUE).width(10);
                for (Marker marker1 : gaodeMarkerList) {
                    polylineOptions.add(marker1.getPosition());
                }
                if (gaodePolyline != null) {
                    gaodePolyline.remove();
                }
                gaodePolyline = gaodeMap.addPolyline(polylineOptions);
            }
        } else {
            if (!googleMarkerList.isEmpty()) {
                com.google.android.gms.maps.model.Marker marker = googleMarkerList.get(googleMarkerList.size() - 1);
                marker.remove();

                googleMarkerList.remove(marker);

                if (googleMarkerList.size() > 1) {
                    googleMarkerList.get(googleMarkerList.size() - 1).setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_end));
                }

                lngLatList.remove(lngLatList.size() - 1);

                com.google.android.gms.maps.model.PolylineOptions polylineOptions = new com.google.android.gms.maps.model.PolylineOptions().color(Color.BLUE).width(10);
                for (com.google.android.gms.maps.model.Marker marker1 : googleMarkerList) {
                    polylineOptions.add(marker1.getPosition());
                }
                if (googlePolyline != null) {
                    googlePolyline.remove();
                }
                googlePolyline = googleMap.addPolyline(polylineOptions);
            }
        }
    }

    /**
     * Replaces any home marker with one at the given WGS-84 point. The old marker and its line are
     * cleared first, even when isMapReady is still false and nothing new is drawn. movePlane then
     * draws a line from this marker to the plane.
     */
    public void showPlaneToFlyMarker(LngLat lngLat) {
        cleanPlaneToFlyMarker();
        if (!isMapReady) {
            return;
        }
        if (china) {
            double[] gcj = CoordinateTransformUtil.wgs84togcj02(lngLat.getLongitude(), lngLat.getLatitude());
            LatLng latLng = new LatLng(gcj[1], gcj[0]);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_map_home));
            gaodePlaneToFlyMarker = gaodeMap.addMarker(markerOptions);
        } else {
            com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(lngLat.getLatitude(), lngLat.getLongitude());
            com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.img_map_home));
            googlePlaneToFlyMarker = googleMap.addMarker(markerOptions);
        }
    }

    /**
     * Removes and nulls the home marker and its line for both engines; isShowPlaneToFlyMarker
     * becomes false and movePlane stops drawing the line.
     */
    public void cleanPlaneToFlyMarker() {
        if (gaodePlaneToFlyMarker != null) {
            gaodePlaneToFlyMarker.remove();
        }
        gaodePlaneToFlyMarker = null;
        if (gaodePlaneToFlyLine != null) {
            gaodePlaneToFlyLine.remove();
        }
        gaodePlaneToFlyLine = null;

        if (googlePlaneToFlyMarker != null) {
            googlePlaneToFlyMarker.remove();
        }
        googlePlaneToFlyMarker = null;
        if (googlePlaneToFlyLine != null) {
            googlePlaneToFlyLine.remove();
        }
        googlePlaneToFlyLine = null;
    }

    /**
     * Type 1 selects satellite and any other value the normal map; applied to whichever map
     * objects exist.
     */
    public void setMapType(int type) {
        if (type == 1) {// satellite
            if (gaodeMap != null) {
                gaodeMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            }
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        } else {
            if (gaodeMap != null) {
                gaodeMap.setMapType(AMap.MAP_TYPE_NORMAL);
            }
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    private OnMapClickListener onMapClickListener;
    private OnMapReadyListener onMapReadyListener;

    /**
     * Returns the list field itself rather than a copy, so a caller's changes affect the 16-point
     * limit, the duplicate check and cleanLastMarker.
     */
    public List<LngLat> getAllLngLat() {
        return lngLatList;
    }

    public void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        this.onMapReadyListener = onMapReadyListener;
    }

    /**
     * Receives tapped positions in WGS-84 for both engines.
     */
    public interface OnMapClickListener {
        void onMapClick(LngLat lngLat);
    }

    /**
     * Called once the map has loaded, before isMapReady turns true.
     */
    public interface OnMapReadyListener {
        void onMapReady();
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public boolean isShowPlaneToFlyMarker() {
        return gaodePlaneToFlyMarker != null || googlePlaneToFlyMarker != null;
    }

    public boolean isInit() {
        return init;
    }

    @Override
    public void onLocationChanged(Location location) {
        setMyLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Forwards destruction to whichever map view exists and detaches from LocationUtils so no
     * further fixes arrive.
     */
    public void onDestroy() {
        if (gaodeMv != null) {
            gaodeMv.onDestroy();
        }
        if (googleMv != null) {
            googleMv.onDestroy();
        }

        if (locationUtils != null) {
            locationUtils.removeLocationListener(this);
        }
    }

    /**
     * Heading last applied to the camera; starts at 0 and only changes when the compass moves by
     * more than 2 degrees.
     */
    private float lastOrientation;

    /**
     * Resumes the map view and creates a compass listener if onPause dropped it. A heading is
     * applied only when it differs from the last applied one by more than 2 degrees and the map is
     * ready. For example, from 0 a reading of 1.5 is ignored and 3 rotates the camera to bearing
     * 93.
     */
    public void onResume() {
        if (gaodeMv != null) {
            gaodeMv.onResume();
        }
        if (googleMv != null) {
            googleMv.onResume();
        }

        if (compassUtils == null) {
            compassUtils = new CompassUtils(getContext());
            compassUtils.setCompassLister(new CompassUtils.CompassLister() {
                @Override
                public void onOrientationChange(float degree) {
                    if (Math.abs(degree - lastOrientation) > 2 && isMapReady) {
                        moveCamera(degree);
                        lastOrientation = degree;
                    }
                }
            });
        }
    }

    /**
     * Pauses the map view and unbinds the compass; nulling it lets the next onResume build a fresh
     * one.
     */
    public void onPause() {
        if (gaodeMv != null) {
            gaodeMv.onPause();
        }
        if (googleMv != null) {
            googleMv.onPause();
        }

        if (compassUtils != null) {
            compassUtils.unbind();
            compassUtils = null;
        }
    }

    /**
     * Forwards the host's state bundle to whichever map view exists.
     */
    public void onSaveInstanceState(Bundle bundle) {
        if (gaodeMv != null) {
            gaodeMv.onSaveInstanceState(bundle);
        }

        if (googleMv != null) {
            googleMv.onSaveInstanceState(bundle);
        }
    }

    /**
     * Turns the AMap drag check that can stop location pushes on or off.
     */
    public void setCheckLocationChange(boolean checkLocationChange) {
        this.checkLocationChange = checkLocationChange;
    }
}
