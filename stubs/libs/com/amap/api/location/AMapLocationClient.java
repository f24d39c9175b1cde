// Stands in for AMap location (com.amap.api.location): the served SDK needs its remote service and the network, so the device is asked instead (Android LocationManager + Geocoder).
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

/**
 * One fix per startLocation(), answered on the main thread: without a location permission errorCode
 * 12; else the newest last-known fix of the network and GPS providers, or the first fix an enabled
 * provider reports within httpTimeOut, else errorCode 13. With needAddress the fix is reverse-geocoded
 * by android.location.Geocoder where present (street, number, AOI, POI, city, province, address),
 * else those stay empty.
 */
public class AMapLocationClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private LocationListener pending;
    private Runnable timeout;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Each call answers once, whatever interval and onceLocation hold; the AMap SDK keeps locating
     * every interval until stopLocation unless onceLocation is set.
     */
    public void startLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                locate();
            }
        });
    }

    private void locate() {
        cancelPending();
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            deliver(failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限"));
            return;
        }
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = option.isGpsFirst()
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};
        try {
            Location best = null;
            for (String provider : providers) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
            }
            if (best != null) {
                deliver(fix(best));
                return;
            }
            pending = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    cancelPending();
                    deliver(fix(location));
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            boolean asked = false;
            for (String provider : providers) {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, 0L, 0f, pending, Looper.getMainLooper());
                    asked = true;
                }
            }
            if (!asked) {
                cancelPending();
                deliver(failure(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "定位失败：没有可用的定位来源"));
                return;
            }
            timeout = new Runnable() {
                @Override
                public void run() {
                    cancelPending();
                    deliver(failure(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "定位超时"));
                }
            };
            handler.postDelayed(timeout, option.getHttpTimeOut());
        } catch (SecurityException e) {
            cancelPending();
            deliver(failure(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限"));
        }
    }

    private boolean granted(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void cancelPending() {
        if (timeout != null) handler.removeCallbacks(timeout);
        timeout = null;
        if (pending != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(pending);
            pending = null;
        }
    }

    private AMapLocation fix(Location location) {
        // The coordinates stay the device's WGS-84 ones from LocationManager, while the AMap SDK
        // reports GCJ-02 by default, so positions in mainland China differ from the SDK's.
        AMapLocation result = new AMapLocation(location);
        if (!option.isNeedAddress() || !Geocoder.isPresent()) return result;
        try {
            Locale locale = option.getGeoLanguage() == AMapLocationClientOption.GeoLanguage.EN ? Locale.ENGLISH
                    : option.getGeoLanguage() == AMapLocationClientOption.GeoLanguage.ZH ? Locale.CHINA : Locale.getDefault();
            List<Address> found = new Geocoder(context, locale)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                result.province = text(a.getAdminArea());
                result.city = text(a.getLocality());
                result.street = text(a.getThoroughfare());
                result.streetNum = text(a.getSubThoroughfare());
                result.aoiName = text(a.getPremises());
                result.poiName = text(a.getFeatureName());
                result.address = text(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
            }
        } catch (Exception ignored) {
            // No address: the fix is still delivered, with the address fields empty.
        }
        return result;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static AMapLocation failure(int code, String info) {
        AMapLocation result = new AMapLocation("lbs");
        result.errorCode = code;
        result.errorInfo = info;
        return result;
    }

    private void deliver(AMapLocation location) {
        if (listener != null) listener.onLocationChanged(location);
    }
}
