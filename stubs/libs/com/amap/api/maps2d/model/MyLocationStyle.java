// Stands in for AMap 2D map (com.amap.api.maps2d): the served SDK authenticates its key over the network, so a local renderer stands in.
package com.amap.api.maps2d.model;

/** How the device's own position is shown; kept, not drawn by this renderer. */
public final class MyLocationStyle {

    private int myLocationType;
    private int strokeColor;
    private int radiusFillColor;
    private long interval;

    public MyLocationStyle myLocationType(int type) { myLocationType = type; return this; }

    public MyLocationStyle strokeColor(int color) { strokeColor = color; return this; }

    public MyLocationStyle radiusFillColor(int color) { radiusFillColor = color; return this; }

    public MyLocationStyle interval(long interval) { this.interval = interval; return this; }
}
