/*
 * Shows a full-screen, four-page swipe guide. onCreate sets the layout and gives the ViewPager an
 * adapter that builds each page from parallel arrays indexed by page position: background image,
 * highlighted dot, title and body text. On the last page the dot row is hidden and an image
 * appears that finishes the hosting activity, so the context passed to the adapter must be an
 * Activity.
 */
package net.alrozo.spacebox.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.congmingzufang.spacebox.R

import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.ResourceIds
import net.alrozo.spacebox.helper.ViewUtils
import net.alrozo.spacebox.image.loadResource
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo

class ActivityGuide : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen(true)
        setContentView(R.layout.activity_guide)
        with(findViewById(ResourceIds.Id.guideViewPager) as ViewPager) {
            // Keeps up to four pages on each side of the current one alive, so with only four
            // pages all of them are built once and kept rather than rebuilt while swiping.
            offscreenPageLimit = 4
        }
        (findViewById(ResourceIds.Id.guideViewPager) as ViewPager).adapter = GuidePagerAdapter(getContext())
    }

    private class GuidePagerAdapter(val context: Context) : PagerAdapter() {
        /**
         * These four arrays must stay the same length, because getCount uses imageIds.size and a
         * shorter array would throw for a high position.
         */
        private val imageIds = arrayOf(R.mipmap.guide_bg_0, R.mipmap.guide_bg_1, R.mipmap.guide_bg_2, R.mipmap.guide_bg_3)
        private val dotIds = arrayOf(R.id.guideDot0, R.id.guideDot1, R.id.guideDot2, R.id.guideDot3)
        private val titles = arrayOf("与众不同", "私人空间", "随心畅享", "盒子空间")
        private val contents = arrayOf("不千篇一律，不止于睡觉", "不千篇一律，不止于睡觉", "玩游戏，看电影，约会，自习", "年轻人的住宿空间")

        override fun getCount(): Int {
            return imageIds.size
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // A page matches its key by identity, because instantiateItem returns the page view
            // itself as the key.
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = View.inflate(context, R.layout.adapter_guide_item, null)
            (view.findViewById(ResourceIds.Id.guideImage) as ImageView).loadResource(
                    imageIds[position])

            (view.findViewById(ResourceIds.Id.guideTitle) as TextView).text = titles[position]
            (view.findViewById(ResourceIds.Id.guideContent) as TextView).text = contents[position]

            // The last page shows the button that closes the guide instead of the page dots
            if (position == imageIds.size - 1) {
                ViewUtils.show(view.findViewById(ResourceIds.Id.guideOpenImage) as ImageView)
                (view.findViewById(ResourceIds.Id.guideOpenImage) as ImageView).setOnClickListener {
                    (context as Activity).finish()
                }
                ViewUtils.hide(view.findViewById(ResourceIds.Id.guideDotLayout) as LinearLayout)
            }
            // Each page inflates its own dot row, so only this page's dot is highlighted with a
            // white shape and a width of 15 dp converted to pixels; for example, position 2 marks
            // guideDot2.
            view.findViewById<View>(dotIds[position]).setBackgroundResource(R.drawable.shape_rect_ffffff)
            view.findViewById<View>(dotIds[position]).layoutParams.width = SystemInfo.dipToPx(context, 15)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeViewAt(position)
        }
    }
}
