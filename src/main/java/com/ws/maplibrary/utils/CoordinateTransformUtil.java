/*
 * Converts points between WGS-84 and GCJ-02. wgs84togcj02 adds the offset that delta computes at
 * the given point. gcj02towgs84 has no closed form, so it solves for the WGS-84 point whose offset
 * lands on the GCJ-02 input. Both return a new two-element array and pass points outside the
 * outOfChina rectangle through unchanged.
 */
package com.ws.maplibrary.utils;

/**
 * WGS-84 (GPS) 与 GCJ-02 (国测局, 高德) 坐标互转, 使用公开的偏移公式. 中国范围外坐标不变.
 * 参数和返回值均为 {lng, lat}.
 */
public class CoordinateTransformUtil {

    private static final double PI = Math.PI;
    private static final double A = 6378245.0;                 // 长半轴
    private static final double EE = 0.00669342162296594323;   // 偏心率平方

    public static double[] wgs84togcj02(double lng, double lat) {
        if (outOfChina(lng, lat)) {
            return new double[]{lng, lat};
        }
        double[] d = delta(lng, lat);
        return new double[]{lng + d[0], lat + d[1]};
    }

    /**
     * Inverts wgs84togcj02 by refining the published one-step estimate a few times (error well
     * under a millimetre).
     */
    public static double[] gcj02towgs84(double lng, double lat) {
        if (outOfChina(lng, lat)) {
            return new double[]{lng, lat};
        }
        double wgsLng = lng;
        double wgsLat = lat;
        // Fixed-point iteration: the first guess is the GCJ-02 point itself, and each pass takes
        // the offset at the current guess and subtracts it from the original input. The loop
        // always runs four passes and has no convergence test.
        for (int i = 0; i < 4; i++) {
            double[] d = delta(wgsLng, wgsLat);
            wgsLng = lng - d[0];
            wgsLat = lat - d[1];
        }
        return new double[]{wgsLng, wgsLat};
    }

    // GCJ-02 offset {dLng, dLat} in degrees at a WGS-84 point
    private static double[] delta(double lng, double lat) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        // magic becomes 1 − e²·sin²φ, which feeds both radii of curvature below.
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Dividing by π/180 times the meridian radius of curvature, A(1−e²)/(1−e²sin²φ)^1.5, turns
        // the northward offset into degrees of latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        // The eastward offset is scaled by the radius of the parallel, N·cosφ with N =
        // A/√(1−e²sin²φ), so the same offset spans more degrees of longitude nearer the poles.
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLng, dLat};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    // 粗略的中国范围 (矩形)
    private static boolean outOfChina(double lng, double lat) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
