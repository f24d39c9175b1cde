// Stands in for AMap 2D map (com.amap.api.maps2d): the served SDK authenticates its key over the network, so a local renderer stands in.
package com.amap.api.maps2d.model;

/** A circle on the map (radius in metres); remove() takes it off. */
public final class Circle {

    private final CircleOptions options;
    private final Runnable onRemove;

    public Circle(CircleOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public LatLng getCenter() { return options.getCenter(); }

    public double getRadius() { return options.getRadius(); }

    public int getFillColor() { return options.getFillColor(); }

    public int getStrokeColor() { return options.getStrokeColor(); }

    public float getStrokeWidth() { return options.getStrokeWidth(); }

    public void remove() { onRemove.run(); }
}
