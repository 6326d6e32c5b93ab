// Stand-in for AMap (com.amap.api.*): plain stand-in, no location service, map tiles or search server.
// The one position every stand-in fix and search answers with, read from system properties
// amap.standin.latitude, amap.standin.longitude and amap.standin.address (defaults below).
package com.amap.api.location;

public final class StandInPosition {
    public static double latitude() {
        return Double.parseDouble(System.getProperty("amap.standin.latitude", "25.0453"));
    }

    public static double longitude() {
        return Double.parseDouble(System.getProperty("amap.standin.longitude", "101.5283"));
    }

    public static String address() {
        return System.getProperty("amap.standin.address", "模拟定位地址");
    }

    private StandInPosition() {
    }
}
