// Stands in for AMap 2D map (com.amap.api.maps2d): the served SDK authenticates its key over the network, so a local renderer stands in.
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.Marker;

/**
 * Draws its AMap on a plain background (no tiles): circles to scale, then markers with their icon's
 * bottom centre on the point. A tap on a marker's icon goes to the OnMarkerClickListener.
 */
public class MapView extends View {

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Empty, and the bundle is ignored; the AMap SDK's MapView needs this call to set up its map
     * and restore saved state.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onDestroy() {
        map.clear();
    }

    public AMap getMap() {
        return map;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (Circle circle : map.circles()) {
            PointF p = map.offsetFromCentre(circle.getCenter());
            float r = map.metresToPixels(circle.getRadius(), circle.getCenter().latitude);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(cx + p.x, cy + p.y, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(cx + p.x, cy + p.y, r, paint);
        }
        for (Marker marker : map.markers()) {
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            PointF p = map.offsetFromCentre(marker.getPosition());
            if (icon != null) {
                canvas.drawBitmap(icon, cx + p.x - icon.getWidth() / 2f, cy + p.y - icon.getHeight(), null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.RED);
                canvas.drawCircle(cx + p.x, cy + p.y, 12, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only taps on markers are handled here, so drags and pinches never move the camera,
        // unlike the SDK's map, which pans and zooms by gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) return true;
        if (event.getAction() != MotionEvent.ACTION_UP) return super.onTouchEvent(event);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        for (int i = map.markers().size() - 1; i >= 0; i--) {
            Marker marker = map.markers().get(i);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            int w = icon == null ? 24 : icon.getWidth(), h = icon == null ? 24 : icon.getHeight();
            PointF p = map.offsetFromCentre(marker.getPosition());
            float left = cx + p.x - w / 2f, top = cy + p.y - h;
            if (event.getX() >= left && event.getX() <= left + w && event.getY() >= top && event.getY() <= top + h) {
                AMap.OnMarkerClickListener listener = map.markerClickListener();
                // The returned boolean is ignored; in the AMap SDK, false lets the map go on to
                // its default handling, such as showing the marker's info window.
                if (listener != null) listener.onMarkerClick(marker);
                return true;
            }
        }
        return performClick();
    }
}
