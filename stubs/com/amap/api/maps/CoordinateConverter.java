// Stands in for com.amap.api.maps.CoordinateConverter (AMap SDK): only isAMapDataAvailable, answered
// by a rough outline of China (mainland, Hainan, Taiwan, Hong Kong, Macau).
package com.amap.api.maps;

import android.content.Context;

public class CoordinateConverter {

    // lng, lat pairs around the outline
    private static final double[] CHINA = {
            73.5, 39.5, 75.5, 40.6, 80.2, 42.2, 80.4, 44.9, 82.5, 45.2, 83.0, 47.2, 85.5, 47.1,
            87.0, 49.1, 90.5, 46.5, 90.9, 45.3, 95.4, 44.3, 96.4, 42.7, 100.8, 42.7, 105.0, 41.6,
            110.4, 42.8, 111.9, 43.7, 116.0, 45.0, 119.9, 46.7, 115.6, 47.9, 117.8, 49.5, 119.9, 50.3,
            120.8, 52.6, 122.5, 53.5, 125.5, 53.1, 127.5, 49.8, 130.7, 48.9, 134.8, 48.4, 131.9, 45.3,
            131.3, 43.0, 130.6, 42.4, 129.0, 42.0, 128.0, 41.5, 126.5, 41.6, 124.3, 40.0, 121.2, 38.7,
            122.7, 37.4, 119.3, 34.6, 121.9, 31.7, 122.3, 30.0, 121.9, 25.4, 121.0, 21.8, 119.5, 23.5,
            117.0, 23.0, 113.6, 22.0, 111.0, 21.3, 111.1, 19.6, 109.5, 18.1, 108.5, 18.6, 108.1, 21.5,
            106.7, 22.0, 105.3, 23.3, 103.9, 22.6, 101.8, 21.1, 99.2, 22.1, 97.5, 23.9, 98.7, 25.9,
            97.5, 28.3, 92.0, 27.8, 89.0, 27.3, 86.0, 27.9, 82.0, 30.1, 79.0, 32.5, 78.0, 35.5,
            74.6, 37.0};

    /**
     * This stub ignores the context and converts nothing; it offers only the static area check
     * below, while the SDK's converter also translates coordinates between systems.
     */
    public CoordinateConverter(Context context) {
    }

    /** Point in polygon (even-odd rule). */
    public static boolean isAMapDataAvailable(double latitude, double longitude) {
        boolean inside = false;
        for (int i = 0, j = CHINA.length - 2; i < CHINA.length; j = i, i += 2) {
            double lngI = CHINA[i], latI = CHINA[i + 1], lngJ = CHINA[j], latJ = CHINA[j + 1];
            if ((latI > latitude) != (latJ > latitude)
                    && longitude < (lngJ - lngI) * (latitude - latI) / (latJ - latI) + lngI) {
                inside = !inside;
            }
        }
        return inside;
    }
}
