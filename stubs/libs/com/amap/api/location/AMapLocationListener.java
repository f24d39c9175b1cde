// Stands in for AMap location (com.amap.api.location): the served SDK needs its remote service and the network, so the device is asked instead (Android LocationManager + Geocoder).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
