// Stands in for com.youth.banner.loader.ImageLoaderInterface (youth Banner 1.x; the served 2.x has another API).
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/** Makes one page's view and loads one image path into it. */
public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
