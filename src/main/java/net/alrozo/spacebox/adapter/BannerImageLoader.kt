/*
 * Shows banner images inside a frame whose height follows the screen width, then fills them from a
 * path. createImageView builds a FrameLayout whose first child is the ImageView, and displayImage
 * relies on that by taking child 0 of any ViewGroup it receives.
 */
package net.alrozo.spacebox.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.youth.banner.loader.ImageLoaderInterface

import net.alrozo.spacebox.wecashlibrary.image.ImageLoader2
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo

class BannerImageLoader : ImageLoaderInterface<View> {
    override fun displayImage(context: Context?, path: Any?, view: View?) {
        if (view is ViewGroup) {
            val imageView = view.getChildAt(0) as ImageView
            ImageLoader2.with(context!!).load(path).into(imageView)
        }
    }

    override fun createImageView(context: Context?): View {
        val layout = FrameLayout(context!!)
        val width = FrameLayout.LayoutParams.MATCH_PARENT
        // Height keeps a 262:375 ratio to the screen width, so a 375 px wide screen gives 262 px.
        val height = SystemInfo.getScreenWidth(context) * 262 / 375
        val layoutParams = FrameLayout.LayoutParams(width, height)
        val imageView = ImageView(context)
        layout.addView(imageView, layoutParams)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        return layout
    }
}
