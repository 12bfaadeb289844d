/*
 * A longitude/latitude pair with an optional save time, and a fixed-format text form.
 */
package com.ws.maplibrary.model;

import java.util.Locale;

/**
 * 经纬度点 (WGS-84), time 为保存时间 (毫秒, 可为 0).
 */
public class LngLat {

    private double longitude;
    private double latitude;
    private long time;

    public LngLat(double longitude, double latitude) {
        this(longitude, latitude, 0);
    }

    public LngLat(double longitude, double latitude, long time) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.time = time;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public long getTime() {
        return time;
    }

    /**
     * "lng,lat" with 6 decimals; CustomMapView compares points by this text.
     */
    @Override
    public String toString() {
        // Locale.US forces a dot decimal point. Six decimals is about 0.11 m, so closer points
        // print the same, e.g. (116.4, 39.9) prints "116.400000,39.900000".
        return String.format(Locale.US, "%.6f,%.6f", longitude, latitude);
    }
}
