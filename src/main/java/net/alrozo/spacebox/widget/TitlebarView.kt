/*
 * Provides a title bar with a title, a left button that closes the hosting activity, and a right
 * button the caller fills in with text, an icon or a click handler. The constructor inflates the
 * layout and keeps references to its views, so every setter works on those fields directly. The
 * context must be an Activity, because the left button finishes it; any other context makes the
 * cast in the constructor throw.
 */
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
    /**
     * Created on first use by findViewCached; maps ids to views found inside this bar.
     */
    private var viewCache: HashMap<Int, View?>? = null

    constructor(context : Context) : this(context, null) {
    }

    constructor(context : Context, attrs : AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context, attrs : AttributeSet?, defStyleAttr : Int) : super(context, attrs, defStyleAttr) {
        // Throws ClassCastException for a non-Activity context such as the application context.
        activity = context as Activity
        LayoutInflater.from(activity).inflate(R.layout.title_bar_layout, this)
        backgroundView = findViewById(R.id.title_bar_bg)
        titleView = findViewById(R.id.tv_pageTitle)
        leftButton = findViewById(R.id.tv_left)
        leftButton.setOnClickListener(this)
        rightButton = findViewById(R.id.tv_right)
    }

    /**
     * Only the left button has this class as its listener. The click is matched against the view
     * findViewCached returns for ResourceIds.Id.tv_left, and any other view does nothing.
     */
    override fun onClick(view: View?) {
        when (view) {
            findViewCached(ResourceIds.Id.tv_left) -> activity.finish()
        }
    }

    fun setTitleText(text : String) {
        titleView.text = text
    }

    fun setLeftText(text : String) {
        leftButton.text = text
    }

    /**
     * Each text or icon setter for the right button also passes the button to ViewUtils.show.
     */
    fun setRightText(text: String) {
        rightButton.text = text
        ViewUtils.show(rightButton)
    }

    fun setRightOnClickFun(onClick : View.OnClickListener) {
        rightButton.setOnClickListener(onClick)
    }

    fun setTitleTextColor(color : Int) {
        titleView.setTextColor(color)
    }

    fun setLeftDrawable(resId : Int) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its intrinsic
        // size first; otherwise the icon would have empty bounds.
        val drawable = resources.getDrawable(resId, null)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        leftButton.setCompoundDrawables(drawable, null, null, null)
    }

    fun setRightDrawable(resId : Int) {
        val drawable = resources.getDrawable(resId, null)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // The icon goes in the left slot of the right button, and the text is cleared so only the
        // icon shows.
        rightButton.setCompoundDrawables(drawable, null, null, null)
        rightButton.text = ""
        ViewUtils.show(rightButton)
    }

    fun getRightBtn() : TextView {
        return rightButton
    }

    /**
     * alpha follows Drawable.setAlpha, from 0 to 255. The background is replaced with white before
     * the alpha is applied, and nothing happens while the view has no background.
     */
    fun setBackgroundAlpha(alpha: Int) {
        if (backgroundView.background != null) {
            backgroundView.setBackgroundColor(Color.parseColor("#ffffff"))
            backgroundView.background.alpha = alpha
        }
    }

    // Looks a view up by id once and caches it for later calls
    fun findViewCached(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()

        var view : View? = viewCache?.get(id)
        // A missing id stores null, which reads back as a miss, so the lookup is retried on every
        // later call.
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }
}
