/*
 * Feeds a Gallery with zoomable image views, one per URL, whose images load asynchronously.
 * getView reuses or creates a ZoomImageView, resets its value and starts a load. The load's
 * BitmapTarget is stored in the view's tag, so the next reuse of that view can find the earlier
 * request and clear it before starting a new one.
 */
package net.alrozo.spacebox.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Gallery

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.congmingzufang.spacebox.R

import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.widget.zoomview.ZoomImageView

class GalleryAdapter(private val context: Context, urls: List<String>) : BaseAdapter() {

    /**
     * This is a copy of the URLs given at construction, so later changes to the caller's list do
     * not show here.
     */
    private val imageUrls = ArrayList<String>()

    init {
        imageUrls.addAll(urls)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val currentImageView: ZoomImageView
        if (convertView == null) {
            // New views start with the default bitmap from resources until a load delivers.
            currentImageView = ZoomImageView(context, BitmapFactory.decodeResource(context.resources, R.mipmap.icon_default_bitmap))
        } else {
            currentImageView = convertView as ZoomImageView
        }

        currentImageView.layoutParams = Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        currentImageView.setValue(null)
        // A reused view drops the load it was still waiting for, so a late image can't land here.
        (currentImageView.tag as? BitmapTarget)?.let { ImageLoader2.getInstance(context).clear(it) }
        currentImageView.tag = ImageLoader2.with(context).load(imageUrls[position]).into(BitmapTarget(currentImageView))
        return currentImageView
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return imageUrls.size
    }

    /**
     * Holds the view that made the request, so the bitmap reaches that view and the target can be
     * found again through its tag.
     */
    private class BitmapTarget internal constructor(private val imageView: ZoomImageView) : SimpleTarget<Drawable>() {
        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            // The cast expects the loaded drawable to be a BitmapDrawable.
            imageView.setValue((resource as BitmapDrawable).bitmap)
        }
    }
}
