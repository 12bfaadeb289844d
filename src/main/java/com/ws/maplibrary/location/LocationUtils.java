/*
 * Wraps LocationManager for the GPS and network providers. It lists those that exist on the
 * device, picks the newest last-known fix, and registers one listener for updates from each. It
 * also computes haversine distances.
 */
package com.ws.maplibrary.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统 LocationManager 定位 (GPS + 网络). 调用方须已获得定位权限.
 */
@SuppressLint("MissingPermission")
public class LocationUtils {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    /**
     * Mean Earth radius used by getDistance.
     */
    private static final double EARTH_RADIUS = 6371000; // 米

    private LocationManager locationManager;

    public LocationUtils(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest last-known fix of the GPS and network providers, or null.
     */
    public Location getLastKnownLocation() {
        Location best = null;
        for (String provider : availableProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            // Newest is judged by fix time, so a recent network fix beats an older GPS fix.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /**
     * Updates every second from each provider, delivered on the main thread.
     */
    public void setLocationListener(LocationListener listener) {
        for (String provider : availableProviders()) {
            // Minimum interval 1000 ms and minimum distance 0 m; the same listener gets both
            // providers' fixes.
            locationManager.requestLocationUpdates(provider, 1000, 0, listener, Looper.getMainLooper());
        }
    }

    public void removeLocationListener(LocationListener listener) {
        // Removes the listener from every provider it was registered with.
        locationManager.removeUpdates(listener);
    }

    // requestLocationUpdates throws for a provider the device does not have
    private List<String> availableProviders() {
        List<String> providers = new ArrayList<>();
        for (String provider : PROVIDERS) {
            // getAllProviders also lists disabled providers, so a disabled provider is still
            // registered.
            if (locationManager.getAllProviders().contains(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }

    /**
     * Great-circle distance in metres (haversine).
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Clamping to 1 keeps asin from getting NaN when rounding pushes sqrt(a) past 1. For
        // example, 1° of latitude along a meridian gives about 111,195 m.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
