// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): one position fix with
// AMap's error code (0 = success) and street address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** AMap's code for "no fix could be obtained" (no GPS/network result). */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;
    private int errorCode;
    private String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getAddress() {
        return address;
    }
}
