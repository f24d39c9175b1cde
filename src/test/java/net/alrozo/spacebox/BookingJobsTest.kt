/*
 * Walks the booking path as a user does: room detail, order screen, date picker, coupon list and
 * payment. Each screen is opened from the intent the previous one started, and next asserts which
 * screen that was. setUp pins the server clock and logs in verified seed user 10001 by filling
 * UserSession directly. tearDown destroys the screens, restores the clock and resets
 * WeChatStandIn, since the server's state lives for the whole process.
 */
package net.alrozo.spacebox

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.congmingzufang.spacebox.R
import com.congmingzufang.spacebox.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.openapi.WeChatStandIn
import net.alrozo.spacebox.activity.DepositActivity
import net.alrozo.spacebox.activity.MatchCouponsActivity
import net.alrozo.spacebox.activity.OrderDetailActivity
import net.alrozo.spacebox.activity.PickDateActivity
import net.alrozo.spacebox.activity.PlaceOrderActivity
import net.alrozo.spacebox.activity.RealNameAuthActivity
import net.alrozo.spacebox.activity.RoomDetailActivity
import net.alrozo.spacebox.index.IndexActivity
import net.alrozo.spacebox.event.SelectedPosition
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.widget.BaseDialog
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

/** Place order, coupon for the order, payment through the WeChat stand-in. */
@RunWith(RobolectricTestRunner::class)
class BookingJobsTest {

    /**
     * A getter, so each use reads the current test's Application rather than one cached from an
     * earlier test.
     */
    private val app get() = shadowOf(RuntimeEnvironment.getApplication())
    private val state get() = Backend.server!!.state
    private val opened = ArrayList<ActivityController<*>>()
    /**
     * The server's own clock, kept so tearDown can put it back.
     */
    private lateinit var clock: () -> LocalDateTime

    @Before
    fun setUp() {
        Backend.start()
        // Tomorrow 10:00 on the server, so tonight's and today's slots are still ahead.
        clock = state.clock
        // Taken from the current date in the server's zone, so the pinned moment is tomorrow at
        // 10:00 there whatever zone the test machine is in.
        val at = LocalDateTime.of(LocalDateTime.now(ZoneId.of("Asia/Shanghai")).toLocalDate().plusDays(1), LocalTime.of(10, 0))
        state.clock = { at }
        logIn("10001", verified = true)
    }

    @After
    fun tearDown() {
        opened.forEach { it.destroy() }
        state.clock = clock
        WeChatStandIn.reset()
    }

    /** The session LoginActivity leaves after v2/login + v1/personal. */
    private fun logIn(userId: String, verified: Boolean) {
        UserSession.userId = userId
        UserSession.isRealNameVerified = verified
        UserSession.isStudent = verified
        UserSession.auditState = if (verified) 2 else 0
        UserSession.isVip = verified
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
            Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    /**
     * Waits until a start is recorded, consumes it and checks its class, so each step proves which
     * screen the app opened.
     */
    private fun next(target: Class<*>): Intent {
        assertTrue(Backend.waitFor { app.peekNextStartedActivity() != null })
        val intent = app.nextStartedActivity
        assertEquals(target.name, intent.component!!.className)
        return intent
    }

    private fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    private fun Activity.text(id: Int) = find<TextView>(id).text.toString()

    /** Room detail → buy, as a user reaches the order screen; waits for identity and price. */
    private fun orderScreen(roomId: Int, type: Int): PlaceOrderActivity {
        val detail = open(RoomDetailActivity::class.java, Intent().putExtra("roomId", roomId).putExtra("reservationType", type))
        val buy = detail.find<View>(R.id.toBuyView)
        assertTrue(Backend.waitFor { buy.isSelected })
        app.clearNextStartedActivities()
        buy.performClick()
        val order = open(PlaceOrderActivity::class.java, next(PlaceOrderActivity::class.java))
        // An empty price field means the order screen's request has not come back yet.
        assertTrue(Backend.waitFor { order.text(R.id.currentPriceText).isNotEmpty() })
        return order
    }

    /** The time field → the pick-date screen → its first offered slot. */
    private fun pickFirstTime(order: PlaceOrderActivity) {
        order.find<View>(R.id.selectTimeTextView).performClick()
        val picker = open(PickDateActivity::class.java, next(PickDateActivity::class.java))
        val days = picker.find<LinearLayout>(R.id.calendarLayout)
        assertTrue(Backend.waitFor { days.childCount > 0 })
        // The first day is tapped once the picker has drawn its days; the total filling in shows
        // the order screen took the choice.
        days.getChildAt(0).find<View>(R.id.item_calendar_content_layout).performClick()
        assertTrue(Backend.waitFor { order.text(R.id.totalCostView).isNotEmpty() })
    }

    /** The coupon field → the order's coupon list → tap the row at [row]. */
    private fun chooseCoupon(order: PlaceOrderActivity, row: Int): MatchCouponsActivity {
        // The coupon field fills only once the order's coupons have loaded, so it is tapped after
        // that.
        assertTrue(Backend.waitFor { order.text(R.id.couponView).isNotEmpty() })
        order.find<View>(R.id.couponView).performClick()
        val coupons = open(MatchCouponsActivity::class.java, next(MatchCouponsActivity::class.java))
        val list = coupons.find<RecyclerView>(R.id.coupons_list)
        // Waits for the adapter and for the requested row to be laid out before tapping its item.
        assertTrue(Backend.waitFor { list.adapter != null && list.findViewHolderForAdapterPosition(row) != null })
        list.findViewHolderForAdapterPosition(row)!!.itemView.find<View>(R.id.couponItem).performClick()
        return coupons
    }

    /**
     * Only BaseDialog instances are counted, so other shown dialogs do not shift the indexes the
     * tests use.
     */
    private fun dialogs() = ShadowDialog.getShownDialogs().filterIsInstance<BaseDialog>()

    /** What WeChat answers comes back through WXPayEntryActivity, as on a device. */
    private fun weChatAnswers() {
        open(WXPayEntryActivity::class.java, next(WXPayEntryActivity::class.java))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A paid order opens the orders tab and, 10 ms later, the order's detail. */
    private fun startedAfterPaying(): Map<String, Intent> {
        val started = HashMap<String, Intent>()
        // Polls until two different activity classes have started, advancing 20 ms each round to
        // get past the 10 ms delay; keying by class name keeps a repeated start from counting
        // twice.
        assertTrue(Backend.waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // generateSequence stops at the first null, so this drains everything started so far.
            generateSequence { app.nextStartedActivity }.forEach { started[it.component!!.className] = it }
            started.size == 2
        })
        return started
    }

    @Test
    fun placeOrderCreatesTheReservationAndPaysItAgain() {
        val order = orderScreen(102, 0)
        assertEquals("清华东门·落地窗阳光房", order.text(R.id.placeOrderRoomName))
        assertEquals("清华大学  |  北京大学", order.text(R.id.placeOrderRoomSchool))
        assertEquals("非学生价 ¥188/晚", order.text(R.id.placeOrderRoomPrice))
        assertEquals("已实名", order.text(R.id.realNameAuthenticationView))
        assertEquals("已学生认证", order.text(R.id.studentAuthenticationView))
        assertFalse(order.find<View>(R.id.vipLayout).isShown)

        pickFirstTime(order)
        // VIP night stay: checkout moves from 11:00 to 13:00; the cleaning fee is shown struck through.
        assertTrue(order.text(R.id.selectTimeTextView).endsWith("13:00"))
        assertEquals("¥20", order.text(R.id.clearCostView))
        assertEquals("¥168", order.text(R.id.totalCostView))
        assertTrue(Backend.waitFor { order.text(R.id.couponView) == "1张优惠券可用" })

        order.find<View>(R.id.toBuyView).performClick()
        assertTrue(Backend.waitFor { WeChatStandIn.payRequests.size == 1 })
        // The order is found by room and user; single proves the first tap created exactly one.
        val created = state.orders.values.single { it.roomId == 102 && it.userId == "10001" }
        assertEquals(13, created.end.hour)
        // The pay request's extData carries the number of the order just created.
        assertEquals("{\"resultType\":1,\"reservationNo\":\"${created.no}\"}", WeChatStandIn.payRequests[0].extData)
        // Unpaid: the answer leaves the order unpaid and the screen open.
        weChatAnswers()
        assertEquals(0, created.state)
        assertFalse(order.isFinishing)
        assertNull(app.nextStartedActivity)

        // A second tap pays the same order again (PUT v2/reservation); WeChat now answers paid.
        WeChatStandIn.answerPaid = true
        order.find<View>(R.id.toBuyView).performClick()
        assertTrue(Backend.waitFor { WeChatStandIn.payRequests.size == 2 })
        // The state is already 1 before the answer is delivered, so this change does not wait for
        // WXPayEntryActivity.
        assertEquals(1, created.state)
        weChatAnswers()
        val started = startedAfterPaying()
        assertEquals(1, started[IndexActivity::class.java.name]!!.getIntExtra("indexTab", -1))
        assertEquals(created.no, started[OrderDetailActivity::class.java.name]!!.getStringExtra("reservation_no"))
        assertTrue(order.isFinishing)
    }

    @Test
    fun aValidCouponIsChosenForTheOrderAndRepricesIt() {
        val order = orderScreen(103, 0)
        pickFirstTime(order)
        assertEquals("¥228", order.text(R.id.totalCostView))
        // The hourly-only coupon (second row) is not valid for a night stay: tapping it does nothing.
        val list = chooseCoupon(order, 1)
        assertFalse(list.isFinishing)
        // Row 0 is the coupon valid for this stay; tapping it closes the list and hands the choice
        // back.
        list.find<RecyclerView>(R.id.coupons_list).findViewHolderForAdapterPosition(0)!!
                .itemView.find<View>(R.id.couponItem).performClick()
        assertTrue(list.isFinishing)
        assertEquals("满50减10", order.text(R.id.couponView))
        // 228 minus the coupon's 10 gives the ¥218 total, and the coupon line shows the −¥10 taken
        // off.
        assertTrue(Backend.waitFor { order.text(R.id.totalCostView) == "¥218" })
        assertEquals("-¥10", order.text(R.id.couponCostView))
    }

    @Test
    fun buyingNeedsATimeRealNameAndDeposit() {
        logIn("10002", verified = false)
        // Seed user 10002 is changed in place, so the finally block puts realname and depositState
        // back for later tests that share the process-wide server.
        val user = state.users["10002"]!!
        val order = orderScreen(104, 0)
        val buy = order.find<View>(R.id.toBuyView)
        buy.performClick()
        // The checks run in a fixed order, time, then real name, then deposit, and each tap stops
        // at the first unmet one.
        assertEquals("请选择使用时间", ShadowToast.getTextOfLatestToast())
        pickFirstTime(order)
        buy.performClick()
        assertEquals("请完成实名认证", ShadowToast.getTextOfLatestToast())
        try {
            user.realname = true
            // Back from real-name verification (SelectedPosition 0), the buy button works; no deposit yet.
            order.find<View>(R.id.realNameAuthenticationView).performClick()
            next(RealNameAuthActivity::class.java)
            EventBus.getDefault().post(SelectedPosition(0))
            buy.performClick()
            assertTrue(Backend.waitFor { dialogs().size == 1 })
            val dialog = dialogs()[0]
            assertTrue(Backend.texts(dialog.window!!.decorView).contains("您未缴纳押金或押金余额不足"))
            // The dialog's right button leads to the deposit screen with depositClose set.
            dialog.findViewById<View>(R.id.right_bt)!!.performClick()
            assertTrue(next(DepositActivity::class.java).getBooleanExtra("depositClose", false))

            user.depositState = 2
            buy.performClick()
            // The first dialog is still in Robolectric's shown list, so the refund notice is the
            // second BaseDialog, index 1.
            assertTrue(Backend.waitFor { dialogs().size == 2 })
            assertTrue(Backend.texts(dialogs()[1].window!!.decorView).contains("您的押金正在退款中"))
            // Neither blocked attempt created an order for this user.
            assertTrue(state.orders.values.none { it.userId == "10002" })
        } finally {
            user.realname = false
            user.depositState = 0
        }
    }

    @Test
    fun aZeroTotalOrderSkipsPayment() {
        // Added on the server before the order screen loads, so the coupon is in the list the
        // order fetches.
        state.giveCoupon(state.users["10001"]!!, 3)
        val order = orderScreen(103, 1)
        pickFirstTime(order)
        // The two-hour coupon covers a two-hour stay; a hotel has no cleaning fee.
        chooseCoupon(order, 0)
        assertTrue(Backend.waitFor { order.text(R.id.totalCostView) == "¥0" })
        order.find<View>(R.id.toBuyView).performClick()
        // With nothing to pay, the app goes straight to the orders tab and the order detail, and
        // sends no pay request.
        val started = startedAfterPaying()
        assertEquals(1, started[IndexActivity::class.java.name]!!.getIntExtra("indexTab", -1))
        val no = started[OrderDetailActivity::class.java.name]!!.getStringExtra("reservation_no")
        // The order is stored as paid, state 1, even though no payment answer came.
        assertEquals(1, state.orders[no]!!.state)
        assertTrue(WeChatStandIn.payRequests.isEmpty())
    }
}
