/*
 * Shifts a WGS-84 latitude and longitude to GCJ-02 by a fixed polynomial-plus-sine offset. Points
 * outside a latitude/longitude box are left unchanged. wgs84ToGcj02 computes the two raw offsets
 * from the point's position relative to (35, 105), using wave and sin as shared trig terms. It
 * then scales both offsets into degrees with the curvature at that latitude.
 */
package com.galnofen.weblibrary;

/**
 * WGS-84（GPS坐标）转GCJ-02（国测局坐标），中国境外的坐标不偏移
 */
public class JZLocationConverter {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    public static class LatLng {
        public double latitude;
        public double longitude;

        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static LatLng wgs84ToGcj02(LatLng location) {
        double lat = location.latitude, lon = location.longitude;
        // Outside this box the input comes back as a new LatLng with the same values. For example,
        // Paris (48.85, 2.35) fails lon < 72.004 and is returned as it is.
        if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new LatLng(lat, lon);
        }
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * sin(y, 1) + 40.0 * sin(y, 3)) * 2.0 / 3.0
                + (160.0 * sin(y, 12) + 320.0 * sin(y, 30)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * sin(x, 1) + 40.0 * sin(x, 3)) * 2.0 / 3.0
                + (150.0 * sin(x, 12) + 300.0 * sin(x, 30)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Each raw offset is divided by the local curvature radius, along the meridian for
        // latitude and along the parallel for longitude, giving degrees. Because of the
        // cos(radLat) factor, the longitude shift grows at higher latitudes.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(lat + dLat, lon + dLon);
    }

    private static double wave(double x) {
        return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
    }

    /**
     * Computes sin(v / divisor · π), so divisor sets the period in the same units as v.
     */
    private static double sin(double v, double divisor) {
        return Math.sin(v / divisor * Math.PI);
    }
}
