// Stands in for AMap 2D map (com.amap.api.maps2d): the served SDK authenticates its key over the network, so a local renderer stands in.
package com.amap.api.maps2d.model;

/** A marker on the map; remove() takes it off. */
public final class Marker {

    private final MarkerOptions options;
    private final Runnable onRemove;
    private Object object;

    public Marker(MarkerOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() { return options.getPosition(); }

    public String getTitle() { return options.getTitle(); }

    public String getSnippet() { return options.getSnippet(); }

    public BitmapDescriptor getIcon() { return options.getIcon(); }

    public Object getObject() { return object; }

    public void setObject(Object object) { this.object = object; }

    public void remove() { onRemove.run(); }
}
