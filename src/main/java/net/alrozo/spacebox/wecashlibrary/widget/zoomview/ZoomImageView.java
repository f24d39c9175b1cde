/*
 * Keeps one Matrix and a scale number in step. fitImage sets the matrix to centre the whole
 * drawable and resets scale to 1. zoom post-multiplies a relative scale around a point, and move
 * post-translates. setValue, a size change and a pinch back to 1x all end in fitImage, so every
 * new image or layout starts fitted.
 */
package net.alrozo.spacebox.wecashlibrary.widget.zoomview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;

/**
 * Image page of a ZoomGallery. The image is fitted into the view; ZoomGallery scales it (1x to
 * MAX_SCALE) around the pinch point and moves it while it is zoomed in.
 */
public class ZoomImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Bitmap defaultBitmap;
    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;

    /**
     * defaultBitmap shows until setValue gives an image, and again after setValue(null).
     */
    public ZoomImageView(Context context, Bitmap defaultBitmap) {
        super(context);
        this.defaultBitmap = defaultBitmap;
        // MATRIX is needed for setImageMatrix to take effect; with any other scale type the zoom
        // and move calls would not show.
        setScaleType(ScaleType.MATRIX);
        setValue(null);
    }

    public void setValue(Bitmap bitmap) {
        setImageBitmap(bitmap != null ? bitmap : defaultBitmap);
        fitImage();
    }

    public boolean isZoomed() {
        return scale > 1f;
    }

    /**
     * Multiplies the scale by factor around (focusX, focusY) in this view's coordinates. Back at
     * 1x the image is fitted again.
     */
    public void zoom(float factor, float focusX, float focusY) {
        // Clamped to 1..MAX_SCALE: at scale 2 a factor 3 gives min(6, 4) = 4, and a factor 0.4
        // gives max(0.8, 1) = 1, which refits instead of scaling.
        float newScale = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
        if (newScale == 1f) {
            fitImage();
            return;
        }
        // The matrix already holds the current scale, so only the ratio is applied; going from 2
        // to 4 posts a factor of 2.
        zoomMatrix.postScale(newScale / scale, newScale / scale, focusX, focusY);
        scale = newScale;
        setImageMatrix(zoomMatrix);
    }

    public void move(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
        setImageMatrix(zoomMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scale 1: the whole image, centred.
     */
    private void fitImage() {
        scale = 1f;
        Drawable drawable = getDrawable();
        // Until the view is laid out the width is 0 and only the scale resets; onSizeChanged fits
        // the image once a size is known.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        zoomMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(zoomMatrix);
    }
}
