// Stands in for AMap location (com.amap.api.location): the served SDK needs its remote service and the network, so the device is asked instead (Android LocationManager + Geocoder).
package com.amap.api.location;

import android.location.Location;

/** A fix (errorCode 0) with its reverse-geocoded address, or a failure (errorCode and errorInfo). */
public class AMapLocation extends Location {

    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION = 4;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    int errorCode;
    String errorInfo = "success";
    String province = "";
    String city = "";
    String street = "";
    String streetNum = "";
    String aoiName = "";
    String poiName = "";
    String address = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() { return errorCode; }

    public String getErrorInfo() { return errorInfo; }

    public String getProvince() { return province; }

    public String getCity() { return city; }

    public String getStreet() { return street; }

    public String getStreetNum() { return streetNum; }

    public String getAoiName() { return aoiName; }

    public String getPoiName() { return poiName; }

    public String getAddress() { return address; }
}
