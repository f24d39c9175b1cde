// Stands in for AMap 2D map (com.amap.api.maps2d): the served SDK authenticates its key over the network, so a local renderer stands in.
package com.amap.api.maps2d;

public final class UiSettings {

    private boolean myLocationButtonEnabled;

    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }

    /**
     * Stored only and no button is drawn, where the SDK shows one.
     */
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
}
