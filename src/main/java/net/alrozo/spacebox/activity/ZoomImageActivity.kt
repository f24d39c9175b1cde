/*
 * Shows a swipeable, zoomable gallery of images from the "zoomUrlList" extra, opened at
 * "zoomUrlPosition" (default 0). A GalleryAdapter feeds a ZoomGallery, and the title bar shows the
 * current item as "n/total". The bar is transparent with white text and a white back icon, and
 * tapping any image closes the activity.
 */
package net.alrozo.spacebox.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import com.congmingzufang.spacebox.R

import kotlinx.android.synthetic.main.activity_zoom.*

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.adapter.GalleryAdapter
import net.alrozo.spacebox.wecashlibrary.widget.zoomview.ZoomGallery

class ZoomImageActivity : BaseActivity() {

    private lateinit var imageAdapter: GalleryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zoom)
        val showList = intent.getStringArrayListExtra("zoomUrlList")
        val position = intent.getIntExtra("zoomUrlPosition", 0)

        // The position is 1-based for display, e.g. position 0 in a list of 5 shows "1/5".
        titleBar.setTitleText((position + 1).toString() + "/" + showList.size)
        titleBar.setTitleTextColor(Color.parseColor("#ffffff"))
        titleBar.setLeftDrawable(R.mipmap.back_white)
        titleBar.setBackgroundAlpha(0)

        imageAdapter = GalleryAdapter(context, showList)
        // The layout's zoomView is cast to ZoomGallery; any other type throws ClassCastException.
        val zoomView = zoomView as ZoomGallery
        zoomView.adapter = imageAdapter

        // The selection is set after the adapter, so the start position refers to loaded items.
        zoomView.setSelection(position)

        zoomView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            // This position parameter shadows the outer one, so the title follows the newly
            // selected item.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                titleBar.setTitleText((position + 1).toString() + "/" + showList.size)
            }
        }

        zoomView.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A tap on any image closes the viewer.
                finish()
            }
        }
    }
}
