// Stands in for AMap 2D map (com.amap.api.maps2d): the served SDK authenticates its key over the network, so a local renderer stands in.
package com.amap.api.maps2d;

import android.graphics.PointF;

import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/** The map's contents (markers, circles, camera) that its MapView draws; taps on markers reach the listener. */
public final class AMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(39.908692, 116.397477);
    private float zoom = 10f;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() { return uiSettings; }

    public void setMyLocationStyle(MyLocationStyle style) { myLocationStyle = style; }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    /**
     * Only the flag is kept: nothing locates or draws the device, where the AMap SDK shows its
     * my-location layer once enabled.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                markers.remove(marker[0]);
                view.invalidate();
            }
        });
        markers.add(marker[0]);
        view.invalidate();
        return marker[0];
    }

    public Circle addCircle(CircleOptions options) {
        final Circle[] circle = new Circle[1];
        circle[0] = new Circle(options, new Runnable() {
            @Override
            public void run() {
                circles.remove(circle[0]);
                view.invalidate();
            }
        });
        circles.add(circle[0]);
        view.invalidate();
        return circle[0];
    }

    /** Moves at once (no animation). */
    public void animateCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        zoom = Math.max(3f, Math.min(19f, update.zoom));
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        circles.clear();
        view.invalidate();
    }

    /** The markers now on the map, in the order added. */
    public List<Marker> getMapScreenMarkers() { return new ArrayList<>(markers); }

    /** Stand-in only (the SDK has no such getter): the circles now on the map. */
    public List<Circle> getCircles() { return new ArrayList<>(circles); }

    /** Stand-in only: the camera's centre. */
    public LatLng getCameraTarget() { return target; }

    List<Marker> markers() { return markers; }

    List<Circle> circles() { return circles; }

    OnMarkerClickListener markerClickListener() { return markerClickListener; }

    /** Web Mercator pixel position relative to the view's centre (256 px tiles). */
    PointF offsetFromCentre(LatLng point) {
        double scale = 256 * Math.pow(2, zoom);
        return new PointF((float) (worldX(point) - worldX(target)) * (float) scale,
                (float) (worldY(point) - worldY(target)) * (float) scale);
    }

    float metresToPixels(double metres, double latitude) {
        double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(latitude)) / Math.pow(2, zoom);
        return (float) (metres / metresPerPixel);
    }

    private static double worldX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double worldY(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
