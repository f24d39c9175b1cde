/*
 * ImageView extensions that start a Glide load through ImageLoader2, from a URL or a drawable
 * resource, either plain, with rounded corners or cropped to a circle. All but load bind the
 * request to this view's life cycle. into(this) replaces any earlier request on the same view.
 */
package net.alrozo.spacebox.image

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo

/**
 * The request is tied to the given context rather than to this view, which the other helpers use.
 */
fun ImageView.load(context: Context, imageUrl: String) {
    ImageLoader2.with(context)
            .load(imageUrl)
            .into(this)
}

fun ImageView.loadUrl(imageUrl: String) {
    ImageLoader2.with(this)
            .load(imageUrl)
            .into(this)
}

/**
 * radius is in dp and is converted with SystemInfo.dipToPx for this view's screen density, so 8
 * gives 16 px at 2x density.
 */
fun ImageView.loadRoundedUrl(imageUrl: String, radius: Int) {
    ImageLoader2.with(this)
            .load(imageUrl)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(SystemInfo.dipToPx(context, radius))))
            .into(this)
}

fun ImageView.loadResource(resId: Int) {
    ImageLoader2.with(this)
            .load(resId)
            .into(this)
}

fun ImageView.loadCircleUrl(imageUrl: String) {
    ImageLoader2.with(this)
            .load(imageUrl)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(this)
}

fun ImageView.loadCircleResource(resId: Int) {
    ImageLoader2.with(this)
            .load(resId)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(this)
}
