// Stands in for com.youth.banner.loader.ImageLoader (youth Banner 1.x; the served 2.x has another API).
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Pages are plain ImageViews. The app's loaders override displayImage either with an ImageView
 * parameter or with a View one; both forms are open here, and the View form hands on to the
 * ImageView form.
 */
public abstract class ImageLoader implements ImageLoaderInterface<View> {

    @Override
    public void displayImage(Context context, Object path, View view) {
        if (view instanceof ImageView) displayImage(context, path, (ImageView) view);
    }

    /**
     * This does nothing unless a loader overrides it; in 1.x it is the abstract method every
     * loader must implement.
     */
    public void displayImage(Context context, Object path, ImageView imageView) {
    }

    @Override
    public View createImageView(Context context) {
        return new ImageView(context);
    }
}
