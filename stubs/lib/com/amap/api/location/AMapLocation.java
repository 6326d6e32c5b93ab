// Stand-in for AMap (com.amap.api.*): plain stand-in, no location service, map tiles or search server.
package com.amap.api.location;

/**
 * AMap's class extends android.location.Location, and this one holds only these four values.
 */
public class AMapLocation {
    private final int errorCode;
    private final double latitude;
    private final double longitude;
    private final String address;

    public AMapLocation(int errorCode, double latitude, double longitude, String address) {
        this.errorCode = errorCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }
}
