/*
 * Shows a floating invitation image that can be dragged inside this frame, snaps to the nearer
 * side on release, and reports a tap to a listener. All movement is done by scrolling the frame's
 * content with scrollTo, not by moving the image itself. The touch listener on the inflated image
 * handles every gesture. ACTION_DOWN records the pointer and scroll origin. ACTION_MOVE turns
 * pointer travel into a clamped scroll once the drag threshold is passed. ACTION_UP snaps the
 * content to a side and decides between click and drag.
 */
package net.alrozo.spacebox.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import com.congmingzufang.spacebox.R

class InvitationFriendView : FrameLayout {
    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)

    /**
     * Every other constructor delegates here, so initView runs once per instance whichever
     * constructor the inflater picks.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView()
    }

    /**
     * Stays null until setViewOnClickListener is called; taps before that are ignored.
     */
    private var listener: OnInvitationClickListener? = null

    /**
     * Raw screen coordinates of the pointer and the frame's scroll offset at ACTION_DOWN;
     * ACTION_MOVE measures all travel from these.
     */
    private var startRawX: Int = 0
    private var startRawY: Int = 0
    private var startScrollX: Int = 0
    private var startScrollY: Int = 0

    private lateinit var invitationView: View

    /**
     * Once set during a gesture it stays true until ACTION_UP or the next ACTION_DOWN, so moving
     * back near the start still counts as a drag.
     */
    private var dragging = false

    fun setViewOnClickListener(listener: OnInvitationClickListener) {
        this.listener = listener
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.item_invitation_friend_view, this)
        invitationView = view.findViewById(R.id.invitationImageView)
        invitationView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        startRawX = event.rawX.toInt()
                        startRawY = event.rawY.toInt()
                        startScrollX = scrollX
                        startScrollY = scrollY
                        // A gesture the parent cancelled never got its ACTION_UP.
                        dragging = false
                    }
                    // Example: with a 1080px-wide screen and a 200px image the split is 440, so
                    // scrollX 400 snaps to 0 and scrollX 500 snaps to 880; the vertical offset is
                    // kept as it is.
                    MotionEvent.ACTION_UP -> {
                        // Snap to whichever horizontal edge is nearer
                        if (scrollX <= (resources.displayMetrics.widthPixels / 2 - invitationView.width / 2)) {
                            scrollTo(0, scrollY)
                        } else {
                            scrollTo(resources.displayMetrics.widthPixels - invitationView.width, scrollY)
                        }

                        if (!dragging) {
                            listener?.onClick(v)
                        }
                        dragging = false
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val rawX = event.rawX.toInt()
                        val rawY = event.rawY.toInt()
                        // A move of 20px or more turns the touch into a drag instead of a click
                        dragging = dragging || Math.abs(rawX - startRawX) >= 20 || Math.abs(rawY - startRawY) >= 20
                        if (dragging) {
                            // Scroll runs opposite to the finger: moving right by 30px from a
                            // start scrollX of 100 gives 70, which shifts the content 30px right.
                            var scrollToX = startScrollX + startRawX - rawX
                            var scrollToY = startScrollY + startRawY - rawY

                            // X is held between 0 and the frame width minus the image width. Y is
                            // held between the image's bottom minus the frame height and the
                            // image's top, which keeps the image fully inside the frame
                            // vertically.
                            scrollToX = if (scrollToX <= 0) 0 else scrollToX
                            scrollToX = if (scrollToX >= (this@InvitationFriendView.width - invitationView.width)) (this@InvitationFriendView.width - invitationView.width) else scrollToX
                            scrollToY = if (scrollToY <= (invitationView.bottom - this@InvitationFriendView.height)) (invitationView.bottom - this@InvitationFriendView.height) else scrollToY
                            scrollToY = if (scrollToY >= invitationView.top) invitationView.top else scrollToY

                            scrollTo(scrollToX, scrollToY)
                        }
                    }
                }
                // Consuming every event keeps the rest of the gesture coming to this listener and
                // stops the image's own touch handling from running.
                return true
            }
        })
    }

    interface OnInvitationClickListener {
        fun onClick(view: View)
    }
}
