// Stands in for AMap location (com.amap.api.location): the served SDK needs its remote service and the network, so the device is asked instead (Android LocationManager + Geocoder).
package com.amap.api.location;

/** The client's settings; the stand-in honours httpTimeOut (wait for a fix), needAddress and gpsFirst. */
public class AMapLocationClientOption {

    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP, HTTPS }

    public enum GeoLanguage { DEFAULT, ZH, EN }

    private static AMapLocationProtocol protocol = AMapLocationProtocol.HTTP;

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean gpsFirst;
    private long httpTimeOut = 30000;
    private long interval = 2000;
    private boolean needAddress = true;
    private boolean onceLocation;
    private boolean onceLocationLatest;
    private boolean sensorEnable;
    private boolean wifiScan = true;
    private boolean locationCacheEnable = true;
    private GeoLanguage geoLanguage = GeoLanguage.DEFAULT;

    /**
     * The protocol is kept in a static field that nothing here reads; in the AMap SDK it picks
     * HTTP or HTTPS for its location requests.
     */
    public static void setLocationProtocol(AMapLocationProtocol p) { protocol = p; }

    public AMapLocationMode getLocationMode() { return locationMode; }

    public void setLocationMode(AMapLocationMode mode) { locationMode = mode; }

    public boolean isGpsFirst() { return gpsFirst; }

    public void setGpsFirst(boolean v) { gpsFirst = v; }

    public long getHttpTimeOut() { return httpTimeOut; }

    public void setHttpTimeOut(long v) { httpTimeOut = v; }

    public long getInterval() { return interval; }

    public void setInterval(long v) { interval = v; }

    public boolean isNeedAddress() { return needAddress; }

    public void setNeedAddress(boolean v) { needAddress = v; }

    public boolean isOnceLocation() { return onceLocation; }

    public void setOnceLocation(boolean v) { onceLocation = v; }

    public boolean isOnceLocationLatest() { return onceLocationLatest; }

    public void setOnceLocationLatest(boolean v) { onceLocationLatest = v; }

    public boolean isSensorEnable() { return sensorEnable; }

    public void setSensorEnable(boolean v) { sensorEnable = v; }

    public boolean isWifiScan() { return wifiScan; }

    public void setWifiScan(boolean v) { wifiScan = v; }

    public boolean isLocationCacheEnable() { return locationCacheEnable; }

    public void setLocationCacheEnable(boolean v) { locationCacheEnable = v; }

    public GeoLanguage getGeoLanguage() { return geoLanguage; }

    public void setGeoLanguage(GeoLanguage v) { geoLanguage = v; }
}
