package net.alrozo.spacebox.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.congmingzufang.spacebox.R

import net.alrozo.spacebox.ResourceIds
import net.alrozo.spacebox.helper.ViewUtils

class TitlebarView : RelativeLayout, View.OnClickListener {
    private lateinit var backgroundView: View
    private lateinit var titleView: TextView
    private lateinit var leftButton: TextView
    private lateinit var rightButton: TextView
    private lateinit var activity: Activity
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context : Context) : this(context, null) {
    }

    constructor(context : Context, set : AttributeSet?) : this(context, set, 0) {
    }

    constructor(context: Context, set : AttributeSet?, i : Int) : super(context, set, i) {
        // The context must be an Activity, or this cast throws; the left button needs it to finish
        // the screen.
        activity = context as Activity
        LayoutInflater.from(activity).inflate(R.layout.title_bar_layout, this)
        backgroundView = findViewById(R.id.title_bar_bg)
        titleView = findViewById(R.id.tv_pageTitle) as TextView
        leftButton = findViewById(R.id.tv_left) as TextView
        leftButton.setOnClickListener(this)
        rightButton = findViewById(R.id.tv_right) as TextView
    }

    override fun onClick(view: View?) {
        when (view) {
            // The clicked view is compared with the cached lookup, and only a match finishes the
            // activity. Other views do nothing here.
            findViewCached(ResourceIds.Id.tv_left) as TextView? -> activity.finish()
        }
    }

    fun setTitleText(t : String) {
        titleView.text = t
    }

    fun setLeftText(t : String) {
        leftButton.text = t
    }

    fun setRightText(t: String) {
        rightButton.text = t
        ViewUtils.show(rightButton)
    }

    fun setRightOnClickFun(onClick : View.OnClickListener) {
        // The right button has no click handler until this is called.
        rightButton.setOnClickListener(onClick)
    }

    fun setTitleTextColor(i : Int) {
        titleView.setTextColor(i)
    }

    fun setLeftDrawable(i : Int) {
        val drawable = resources.getDrawable(i, null)
        // setCompoundDrawables draws nothing without bounds, so the drawable is given its own size
        // first.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        leftButton.setCompoundDrawables(drawable, null, null, null)
    }

    fun setRightDrawable(i : Int) {
        val drawable = resources.getDrawable(i, null)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // The icon goes in the start slot and the text is cleared, so only the icon shows.
        rightButton.setCompoundDrawables(drawable, null, null, null)
        rightButton.text = ""
        ViewUtils.show(rightButton)
    }

    fun getRightBtn() : TextView {
        return rightButton
    }

    fun setBackgroundAlpha(i: Int) {
        if (backgroundView.background != null) {
            // This runs only if a background is already set. It becomes white and then takes the
            // alpha (0 to 255).
            backgroundView.setBackgroundColor(Color.parseColor("#ffffff"))
            backgroundView.background.alpha = i
        }
    }

    // Looks a view up by id once and caches it for later calls
    fun findViewCached(i: Int): View? {
        // A lookup that returns null is cached as null and reads back as a miss, so a missing id
        // is searched again on every call.
        if (viewCache == null)
            viewCache = HashMap()

        var view : View? = viewCache?.get(i)
        if (view == null) {
            view = findViewById(i)
            viewCache?.put(i, view)
        }
        return view
    }
}
