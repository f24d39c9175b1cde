// Stands in for AMap 2D map (com.amap.api.maps2d): the served SDK authenticates its key over the network, so a local renderer stands in.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

/** Where the camera goes: a centre and a zoom level (3-19, as AMap's). */
public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
