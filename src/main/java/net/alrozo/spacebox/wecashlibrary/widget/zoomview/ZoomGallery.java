/*
 * Routes touch input to the selected ZoomImageView. Each event first goes to a
 * ScaleGestureDetector, whose listener hands each pinch step to that child's zoom. The gallery's
 * scroll and fling callbacks then ask zoomedView. While the child is above 1x, they move the image
 * or swallow the fling, so paging only happens at 1x.
 */
package net.alrozo.spacebox.wecashlibrary.widget.zoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Gallery;

/**
 * Gallery of ZoomImageViews. A pinch zooms the selected image; while it is zoomed in, a drag moves
 * the image instead of the gallery.
 */
public class ZoomGallery extends Gallery {

    private final ScaleGestureDetector scaleDetector;

    public ZoomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                View view = getSelectedView();
                // The focus arrives in gallery coordinates, and subtracting the child's left and
                // top gives the child's own; e.g. a focus at x 500 on a child whose left is 40
                // zooms around x 460.
                if (view instanceof ZoomImageView) {
                    ((ZoomImageView) view).zoom(detector.getScaleFactor(),
                            detector.getFocusX() - view.getLeft(), detector.getFocusY() - view.getTop());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Two fingers pinch and don't scroll the gallery.
        return event.getPointerCount() > 1 || super.onTouchEvent(event);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        ZoomImageView zoomed = zoomedView();
        if (zoomed != null) {
            // distanceX and distanceY are the old position minus the new one, hence the negation
            // so the image follows the finger.
            zoomed.move(-distanceX, -distanceY);
            return true;
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Consumed while zoomed, so a drag over a zoomed image does not end by flinging to a
        // neighbouring page.
        return zoomedView() != null || super.onFling(e1, e2, velocityX, velocityY);
    }

    private ZoomImageView zoomedView() {
        View view = getSelectedView();
        if (view instanceof ZoomImageView && ((ZoomImageView) view).isZoomed()) {
            return (ZoomImageView) view;
        }
        return null;
    }
}
