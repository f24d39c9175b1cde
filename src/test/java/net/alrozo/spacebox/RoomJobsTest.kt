/*
 * Robolectric tests for the room detail screen, the list of all comments and the image viewer, run
 * against the data seeded in the Backend server. Each test opens RoomDetailActivity with
 * openRoom(), which waits until the room has loaded and then clears the queue of started
 * activities. After that, next() checks that the very next activity started is the expected one.
 * logIn() sets only the session fields, while favourites, comment paging and the sticky RoomDetail
 * event are checked against the server state and the EventBus. Settings and subscribers that a
 * test changes are restored in finally blocks.
 */
package net.alrozo.spacebox

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.congmingzufang.spacebox.R
import com.youth.banner.Banner
import net.alrozo.spacebox.activity.CommentAllActivity
import net.alrozo.spacebox.activity.LoginActivity
import net.alrozo.spacebox.activity.MapActivity
import net.alrozo.spacebox.activity.PlaceOrderActivity
import net.alrozo.spacebox.activity.RoomDetailActivity
import net.alrozo.spacebox.activity.ZoomImageActivity
import net.alrozo.spacebox.adapter.CommentListAdapter
import net.alrozo.spacebox.data.RoomDetail
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.widget.zoomview.ZoomGallery
import net.alrozo.spacebox.widget.WatchView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Room detail, all comments, image viewer. */
@RunWith(RobolectricTestRunner::class)
class RoomJobsTest {

    /**
     * Robolectric's shadow of the application, which holds the queue of started activities.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())

    /** The session LoginActivity leaves after v2/login + v1/personal. */
    private fun logIn(userId: String) {
        UserSession.userId = userId
        // Only user 10001 is verified, a student and a VIP. Any other id gets a plain session.
        UserSession.isRealNameVerified = userId == "10001"
        UserSession.isStudent = userId == "10001"
        UserSession.isVip = userId == "10001"
    }

    @Before
    fun setUp() {
        Backend.start()
    }

    private fun openRoom(roomId: Int): Activity {
        val intent = Intent().putExtra("roomId", roomId).putExtra("reservationType", 0)
                .putExtra("roomIndex", 0).putExtra("roomSource", "recommend-home")
        val activity = Robolectric.buildActivity(RoomDetailActivity::class.java, intent).setup().get()
        // The buy button becomes selected once the room has loaded. Clearing the queue afterwards
        // means next() only sees activities started by the test's own clicks.
        assertTrue(Backend.waitFor { activity.find<View>(R.id.toBuyView).isSelected })
        app.clearNextStartedActivities()
        return activity
    }

    private fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    private fun Activity.text(id: Int) = find<TextView>(id).text.toString()

    private fun Activity.texts(id: Int) = Backend.texts(find<View>(id))

    private fun next(target: Class<*>): Intent {
        // Unlike OrderJobsTest.started, this skips nothing: the first activity started must be the
        // target.
        assertTrue(Backend.waitFor { app.peekNextStartedActivity() != null })
        val intent = app.nextStartedActivity
        assertEquals(target.name, intent.component!!.className)
        return intent
    }

    @Test
    fun roomDetailShowsTheRoomAndLinksToMapAndComments() {
        logIn("10001")
        val a = openRoom(101)
        assertEquals("北大西门·盒子电影房", a.text(R.id.roomTitle))
        assertEquals("¥148/晚", a.text(R.id.roomStuPrice))
        assertEquals("非学生价 ¥168/晚", a.text(R.id.roomPrice))
        assertEquals("具体地址在下单后告知", a.text(R.id.roomAddress))
        assertEquals(listOf("盒子电影房", "独立卫浴", "懒人沙发"), a.texts(R.id.roomDetailLabelLayout))
        assertEquals("入住请保持安静，22:00后请勿大声喧哗", a.text(R.id.roomDetailTipText))
        assertEquals(4, a.texts(R.id.amenityLayout).size)
        assertEquals(1, a.texts(R.id.notFreeLayout).size)
        assertEquals(listOf("北京大学", "清华大学"), a.texts(R.id.roomDetailSchoolLayout))
        assertEquals("综合评分：4.5", a.text(R.id.scoreTextView))
        assertEquals("李同学", a.text(R.id.commentUserName))
        assertEquals("官方回复：感谢您的喜爱，期待再次光临～", a.text(R.id.commentReply))
        assertTrue(a.find<View>(R.id.commentVip).isShown)
        // Tomorrow's free windows 12:00-18:00 and 19:00-24:00 as arcs (start angle, sweep).
        assertEquals(listOf(-90f to 180f, 120f to 150f), a.find<WatchView>(R.id.watchViewTomorrow).angleList)
        // 101 is one of user 10001's favourites.
        assertTrue(a.find<View>(R.id.tv_right).isSelected)

        a.find<View>(R.id.addressImage).performClick()
        val map = next(MapActivity::class.java)
        assertTrue(map.getBooleanExtra("onlyLocate", false))
        // Checks the room's coordinates, which are passed to the map.
        assertEquals(116.3121, map.getDoubleExtra("longitude", 0.0), 1e-9)
        assertEquals(39.9992, map.getDoubleExtra("latitude", 0.0), 1e-9)
        a.find<View>(R.id.moreCommentView).performClick()
        assertEquals(101, next(CommentAllActivity::class.java).getIntExtra("roomId", -1))
        a.find<View>(R.id.commentImage1).performClick()
        assertEquals(1, next(ZoomImageActivity::class.java).getStringArrayListExtra("zoomUrlList")!!.size)
    }

    @Test
    fun addressAndAmenitiesFollowCategoryAndCount() {
        // A hotel (category 1) shows its address; a room without comments hides the comment block.
        val hotel = openRoom(103)
        assertEquals("北京市海淀区海淀中街16号盒子酒店", hotel.text(R.id.roomAddress))
        assertEquals("¥228/晚起", hotel.text(R.id.roomStuPrice))
        assertFalse(hotel.find<View>(R.id.commentLayout).isShown)
        // Five free amenities: four and "more"; "more" lists all five.
        val room = openRoom(102)
        val amenities = room.find<ViewGroup>(R.id.amenityLayout)
        assertEquals(5, amenities.childCount)
        assertEquals(listOf("更多"), Backend.texts(amenities.getChildAt(4)))
        amenities.getChildAt(4).performClick()
        assertEquals(5, Backend.texts(amenities).size)
        assertFalse(Backend.texts(amenities).contains("更多"))
    }

    /**
     * Records every AppEvent posted on the default bus while it is registered.
     */
    class FavorEvents {
        val events = ArrayList<AppEvent>()
        @Subscribe fun on(event: AppEvent) { events += event }
    }

    @Test
    fun favouriteAddAndRemoveNeedLogin() {
        val a = openRoom(101)
        val favor = a.find<View>(R.id.tv_right)
        favor.performClick()
        // Without a login, the favourite button opens the login screen.
        next(LoginActivity::class.java)

        logIn("10002")
        // The server's live favourites set for user 10002.
        val favourites = Backend.server!!.state.users["10002"]!!.favorites
        favor.performClick()
        assertTrue(Backend.waitFor { favor.isSelected })
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast())
        assertTrue(favourites.contains(101))

        val bus = FavorEvents().also { EventBus.getDefault().register(it) }
        try {
            favor.performClick()
            assertTrue(Backend.waitFor { !favor.isSelected })
            assertEquals("取消收藏", ShadowToast.getTextOfLatestToast())
            assertFalse(favourites.contains(101))
            // Removing the favourite posts exactly one AppEvent, the request to refresh the
            // favourite list.
            assertEquals(listOf(AppEvent.REFRESH_FAVOR_LIST), bus.events)
        } finally {
            // Unregisters the subscriber so it cannot collect events posted by later tests.
            EventBus.getDefault().unregister(bus)
        }
    }

    @Test
    fun buyNeedsLoginAndHandsTheRoomToTheOrderScreen() {
        val a = openRoom(101)
        val buy = a.find<View>(R.id.toBuyView)
        buy.performClick()
        next(LoginActivity::class.java)

        logIn("10001")
        buy.performClick()
        val order = next(PlaceOrderActivity::class.java)
        assertEquals(101, order.getIntExtra("roomId", -1))
        assertEquals(0, order.getIntExtra("reservationType", -1))
        assertFalse(order.getBooleanExtra("useWorldDate", true))
        // The order screen gets the room as a sticky RoomDetail event. Removing it here also keeps
        // it from reaching later tests.
        val sticky = EventBus.getDefault().removeStickyEvent(RoomDetail::class.java)!!
        assertEquals("北大西门·盒子电影房", sticky.basic.title)
    }

    @Test
    fun allCommentsPageOnNextAndOpenTheirImages() {
        val settings = Backend.server!!.state.settings
        val pageSize = settings.page_size
        // A page size of 3 splits room 101's four comments over two pages, and the finally block
        // restores the old size.
        settings.page_size = 3
        try {
            val a = Robolectric.buildActivity(CommentAllActivity::class.java, Intent().putExtra("roomId", 101)).setup().get()
            val list = a.find<RecyclerView>(R.id.commentList)
            val adapter = list.adapter as CommentListAdapter
            assertTrue(Backend.waitFor { adapter.count == 3 })
            // The footer shows while a further page remains.
            assertTrue(adapter.hasFooterView())
            assertTrue(Backend.texts(list).contains("综合评分：4.5分"))
            // Scrolling at the end of the list asks for page "next" (2), the last one.
            list.smoothScrollBy(0, 1)
            assertTrue(Backend.waitFor { adapter.count == 4 })
            assertEquals("空调有点吵，其他都挺好的，性价比高。", adapter.getItem(3).content)
            // Once the last page has loaded, the footer is gone.
            assertFalse(adapter.hasFooterView())

            // Adapter position 1 holds item 0, so one row comes before the comments.
            list.findViewHolderForAdapterPosition(1)!!.itemView.find<View>(R.id.commentImage1).performClick()
            val zoom = next(ZoomImageActivity::class.java)
            assertEquals(adapter.getItem(0).imageList, zoom.getStringArrayListExtra("zoomUrlList"))
        } finally {
            settings.page_size = pageSize
        }
    }

    @Test
    fun imageViewerFromTheRoomBannerCountsAndClosesOnTap() {
        val a = openRoom(101)
        val pager = (a.find<Banner>(R.id.roomBanner).getChildAt(0) as ViewPager)
        // The pager child at index 1 opens the viewer at position 1.
        pager.getChildAt(1).performClick()
        val intent = next(ZoomImageActivity::class.java)
        assertEquals(1, intent.getIntExtra("zoomUrlPosition", -1))

        val zoom = Robolectric.buildActivity(ZoomImageActivity::class.java, intent).setup().get()
        val title = zoom.find<TextView>(R.id.tv_pageTitle)
        // The title counts from 1, so position 1 of 3 images shows "2/3".
        assertEquals("2/3", title.text.toString())
        val gallery = zoom.find<ZoomGallery>(R.id.zoomView)
        gallery.setSelection(2)
        assertTrue(Backend.waitFor { title.text.toString() == "3/3" })
        gallery.performItemClick(gallery.selectedView, 2, 2)
        // Tapping an image closes the viewer.
        assertTrue(zoom.isFinishing)
    }
}
