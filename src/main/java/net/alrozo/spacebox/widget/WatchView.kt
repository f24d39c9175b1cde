/*
 * Draws open arcs on a ring to mark available time ranges between noon and midnight, sized to its
 * background drawable. setTime turns each range's start and end strings into a start angle and a
 * sweep through angleMap, stores them in angleList and requests a redraw. onDraw then strokes one
 * arc per entry. The view's size is fixed to the background drawable's intrinsic size, read once
 * at construction, so without a background it measures 0 by 0.
 */
package net.alrozo.spacebox.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.ArrayMap
import android.util.AttributeSet
import android.view.View

import net.alrozo.spacebox.data.DayAvailableTime
import net.alrozo.spacebox.wecashlibrary.util.SystemInfo
import org.jetbrains.anko.backgroundDrawable

class WatchView : View {
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaint()
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * These stay zero unless a background drawable exists at construction; a background set later
     * does not change them.
     */
    private var drawableWidth: Int = 0
    private var drawableHeight: Int = 0

    val angleList = ArrayList<Pair<Float, Float>>()

    companion object {
        // Arc angle in degrees (0 = three o'clock) for each half hour from noon to midnight
        private val angleMap = ArrayMap<String, Float>().apply {
            put("12:00", -90f)
            put("12:30", -75f)
            put("13:00", -60f)
            put("13:30", -45f)
            put("14:00", -30f)
            put("14:30", -15f)
            put("15:00", 0f)
            put("15:30", 15f)
            put("16:00", 30f)
            put("16:30", 45f)
            put("17:00", 60f)
            put("17:30", 75f)
            put("18:00", 90f)
            put("18:30", 105f)
            put("19:00", 120f)
            put("19:30", 135f)
            put("20:00", 150f)
            put("20:30", 165f)
            put("21:00", 180f)
            put("21:30", 195f)
            put("22:00", 210f)
            put("22:30", 225f)
            put("23:00", 240f)
            put("23:30", 255f)
            put("24:00", 270f)
        }
    }

    private fun initPaint() {
        val drawable = backgroundDrawable
        if (drawable != null) {
            drawableHeight = drawable.intrinsicHeight
            drawableWidth = drawable.intrinsicWidth
        }
        // The paint initializer runs before this constructor body calls initPaint, so paint
        // already exists even though it is declared further down.
        paint.color = Color.parseColor("#78B7DF")
        paint.style = Paint.Style.STROKE
        paint.isAntiAlias = true
        // The stroke is 10dp wide, converted to pixels for the device.
        paint.strokeWidth = SystemInfo.dipToPx(context, 10).toFloat()
    }

    fun setTime(list: List<DayAvailableTime>?) {
        angleList.clear()
        // A null or empty list leaves no arcs.
        if (list == null || list.isEmpty()) {
            invalidate()
            return
        }

        // A range whose start or end is not an exact key in angleMap is skipped. The second value
        // stored is the sweep, not the end angle.
        for (item in list) {
            val start = angleMap[item.startTime]
            val end = angleMap[item.endTime]
            if (start != null && end != null)
                angleList.add(Pair(start, end - start))
        }

        invalidate()
    }

    private val paint = Paint()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        angleList.forEach {
            // The oval is inset by half the stroke width on each side so the stroke stays inside
            // the drawable's box; useCenter false draws a ring segment rather than a wedge.
            canvas.drawArc(paint.strokeWidth / 2, paint.strokeWidth / 2, drawableWidth.toFloat() - paint.strokeWidth / 2, drawableHeight.toFloat() - paint.strokeWidth / 2, it.first, it.second, false, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // This replaces whatever the parent's measure specs asked for, so layout width and height
        // have no effect.
        setMeasuredDimension(drawableWidth, drawableHeight)
    }
}
