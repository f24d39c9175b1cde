/*
 * Robolectric tests that drive the app's order screens against the local Backend server and check
 * the server's own Order objects as well as the views. Each test logs in a fresh user with
 * login(), creates bookings through the server's HTTP endpoints with book(), then opens the orders
 * tab, the order detail, the cancel, refund or review screen. Started activities are read from
 * Robolectric's queue with started(), and payments go through WeChatStandIn, whose recorded
 * requests and answers are completed by answerFromWeChat(). The tests change the server state
 * directly only while holding its lock, and tearDown undoes the settings they change.
 */
package net.alrozo.spacebox

import net.alrozo.spacebox.Backend.click
import net.alrozo.spacebox.Backend.row
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.congmingzufang.spacebox.R
import com.congmingzufang.spacebox.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.openapi.WeChatStandIn
import net.alrozo.spacebox.activity.*
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.pay.PayResultEvent
import net.alrozo.spacebox.index.IndexActivity
import net.alrozo.spacebox.index.fragments.IndexOrderFragment
import net.alrozo.spacebox.server.Order
import net.alrozo.spacebox.server.State
import net.alrozo.spacebox.server.User
import net.alrozo.spacebox.user.UserSession
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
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
import java.io.File
import java.util.Base64

/** Orders tab, row actions, detail, cancel, refund request and review, each for a fresh user. */
@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {

    /**
     * Reads Backend.server on every access, so it only works after setUp has called
     * Backend.start(); the !! throws if no server is running.
     */
    private val state: State get() = Backend.server!!.state

    @Before fun setUp() {
        Backend.start()
    }

    /**
     * Restores page_size because the first test lowers it to 2, so later tests page at 10 again.
     */
    @After fun tearDown() { WeChatStandIn.reset(); state.settings.page_size = 10 }

    @Test
    fun ordersTabShowsLoginPromptThenOrdersByStateWithDotsAndNextPage() {
        // An empty user id is the logged-out session, which makes the tab show the login prompt
        // and the recommendation list.
        UserSession.userId = ""
        val (index, tab) = ordersTab()
        val root = tab.requireView()
        assertTrue("尚未登录无法查看订单哦~" in Backend.texts(root))
        assertTrue(Backend.waitFor { root.view<RecyclerView>(R.id.recommendRecyclerView).adapter!!.itemCount > 0 })
        click(root, "登录/注册")
        assertEquals(LoginActivity::class.java.name, started(LoginActivity::class.java).component!!.className)

        // Three bookings for the user: room 101 unpaid and paid on days 40 and 41, and room 102
        // paid on day 40 and moved into use, so the tabs have one order in use, one unpaid and one
        // waiting for check-in.
        login("30018")
        book("30018", 101, 40, pay = false)
        book("30018", 101, 41)
        inUse(book("30018", 102, 40))
        state.settings.page_size = 2
        // Pausing and resuming the activity makes the tab reload its orders, now with the page
        // size of 2.
        index.pause().resume()
        val list = root.view<RecyclerView>(R.id.order_list)
        assertTrue(Backend.waitFor { row(list, "清华东门") != null })
        assertTrue(Backend.texts(row(list, "清华东门")!!).let { it.last() == "延迟退房" && it.any { t -> t.startsWith("可延迟退房") } })
        assertEquals(1, list.childCount)
        // The dots belong to tabs 0 to 3. The first page of two holds only the in-use and the paid
        // order, so dots 0 and 2 show and dot 1 stays hidden until the unpaid order arrives.
        assertEquals(listOf(true, false, true, false), dots(root))
        // The unpaid order is on page 2, fetched when the list is scrolled to its end.
        list.smoothScrollBy(0, 50)
        assertTrue(Backend.waitFor { dots(root)[1] })
        root.view<View>(R.id.tab_1).performClick()
        assertTrue(Backend.waitFor { row(list, "北大西门")?.let { "去支付" in Backend.texts(it) } ?: false })
        // The row that showed the in-use order's tip shows none for the unpaid one.
        assertTrue(Backend.texts(row(list, "北大西门")!!).none { it.startsWith("可延迟退房") })
        root.view<View>(R.id.tab_2).performClick()
        assertTrue(Backend.waitFor { row(list, "北大西门")?.let { "提前入住" in Backend.texts(it) } ?: false })
        root.view<View>(R.id.tab_4).performClick()
        // Tab 4 lists all three orders, whatever their state.
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun unpaidRowCancelsOneOrderAndPaysTheOther() {
        login("30019")
        val first = book("30019", 101, 42, pay = false)
        val second = book("30019", 102, 42, pay = false)
        val (index, tab) = ordersTab()
        val root = tab.requireView()
        root.view<View>(R.id.tab_1).performClick()
        val list = root.view<RecyclerView>(R.id.order_list)
        assertTrue(Backend.waitFor { list.childCount == 2 })
        // An unpaid row opens nothing.
        drain()
        row(list, "北大西门")!!.view<View>(R.id.ll_up).performClick()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        click(row(list, "北大西门")!!, "取消订单")
        click(latestDialog(), "确定")
        // The cancel removes the row and the server's order ends in state 9.
        assertTrue(Backend.waitFor { first.state == 9 && list.childCount == 1 && row(list, "北大西门") == null })

        // The next pay answer reports success.
        WeChatStandIn.answerPaid = true
        click(row(list, "清华东门")!!, "去支付")
        assertTrue(Backend.waitFor { WeChatStandIn.payRequests.size == 1 })
        assertEquals(second.prepayId, WeChatStandIn.payRequests[0].prepayId)
        // Completing the payment moves the server order to state 1, so after the reload its row
        // offers the late checkout.
        answerFromWeChat()
        assertEquals(1, second.state)
        index.pause().resume()
        assertTrue(Backend.waitFor { row(list, "清华东门")?.let { "延迟退房" in Backend.texts(it) } ?: false })
        // A booking paid meanwhile reports to the tab already shown: no row comes twice.
        EventBus.getDefault().post(PayResultEvent(1, second.no))
        // The tab still holds only the paid order, so the event adds no second copy of it.
        assertEquals(1, list.adapter!!.itemCount)
        row(list, "清华东门")!!.view<View>(R.id.ll_up).performClick()
        val detail = started(OrderDetailActivity::class.java)
        assertEquals(second.no, detail.getStringExtra("reservation_no"))
    }

    @Test
    fun earlyCheckInIsPaidAndAnUnpaidLateCheckoutIsWithdrawn() {
        login("30020")
        val order = book("30020", 101, 43)
        // Start and total are copied now because the server changes this same Order object during
        // the test.
        val start = order.start
        val total = order.total
        val root = ordersTab().second.requireView()
        root.view<View>(R.id.tab_2).performClick()
        val list = root.view<RecyclerView>(R.id.order_list)
        assertTrue(Backend.waitFor { list.childCount == 1 })

        click(list, "提前入住")
        // Hours and price come from v1/reservation/extend_batch (2 h at 39/h).
        assertTrue("提交提前入住，您可提前2.0小时入住房间。" in Backend.texts(latestDialog()))
        assertTrue("78.0" in Backend.texts(latestDialog()))
        WeChatStandIn.answerPaid = true
        click(latestDialog(), "确认支付")
        assertTrue(Backend.waitFor { WeChatStandIn.payRequests.size == 1 })
        answerFromWeChat()
        assertEquals(start.minusHours(2), order.start)
        // The early check-in moves the start 2 hours earlier and adds 2 × 39 = 78.0 to the total.
        assertEquals(total + 78.0, order.total, 0.001)

        // This time the pay answer reports failure.
        WeChatStandIn.answerPaid = false
        click(list, "延迟退房")
        click(latestDialog(), "确认支付")
        assertTrue(Backend.waitFor { order.pendingExt != null })
        answerFromWeChat()
        assertTrue(Backend.waitFor { order.pendingExt == null })
        // The stay booked 21:00 to 11:00 the next day ends 14 hours after the original start, so
        // the failed late checkout left the end where it was and cleared pendingExt.
        assertEquals(start.plusHours(14), order.end)
    }

    @Test
    fun detailShowsDoorPasswordsOrTheFrontDeskCardAndItsActions() {
        login("30021")
        // An order the server doesn't know leaves no key to share.
        val unknown = open(OrderDetailActivity::class.java, "reservation_no" to "SB000000")
        // The condition never holds, so the call only lets queued work run until its limit runs
        // out before the share button is tried.
        Backend.waitFor(1) { false }
        click(unknown.window.decorView, "分享钥匙")
        assertTrue(WeChatStandIn.shared.isEmpty())

        val homestay = book("30021", 101, 44)
        val detail = open(OrderDetailActivity::class.java, "reservation_no" to homestay.no)
        assertTrue(Backend.waitFor { detail.text(R.id.item_state) == "待入住" })
        // Reloaded (as after a review), the passwords are laid out once.
        EventBus.getDefault().post(AppEvent.REFRESH_ORDERDETAIL)
        Backend.waitFor(1) { false }
        // Joining the texts of the door views must give each password exactly once, even after the
        // refresh event has reloaded the detail.
        assertEquals(homestay.aptPassword, Backend.texts(detail.view(R.id.ll_front_door)).joinToString(""))
        assertEquals(homestay.roomPassword, Backend.texts(detail.view(R.id.ll_room_door)).joinToString(""))
        click(detail.window.decorView, "获取临时密码")
        // The temporary password dialog shows two six-digit codes, one for each door.
        assertTrue(Backend.waitFor { dialogTexts().any { it.matches(Regex("防盗门密码：\\d{6}\n房间密码:  \\d{6}")) } })
        click(detail.window.decorView, "分享钥匙")
        assertEquals(1, WeChatStandIn.shared.size)
        click(detail.window.decorView, "取消订单")
        assertEquals(homestay.no, started(CancleOrderActivity::class.java).getStringExtra("reservation_no"))

        // Room 103 is the hotel, so its detail shows the front-desk QR card instead of the
        // password rows and the temporary password button.
        val hotel = book("30021", 103, 44)
        val card = open(OrderDetailActivity::class.java, "reservation_no" to hotel.no)
        assertTrue(Backend.waitFor { card.view<View>(R.id.ll_card_view).isShown })
        assertEquals("请在前台出示此二维码办理入住", card.text(R.id.description))
        assertFalse(card.view<View>(R.id.ll_password).isShown || card.view<View>(R.id.tv_get_temporary_password).isShown)
    }

    @Test
    fun cancelShowsTheRefundNeedsTheAgreementAndReturnsToOrders() {
        login("30022")
        val order = book("30022", 101, 45)
        val cancel = open(CancleOrderActivity::class.java, "reservation_no" to order.no)
        assertTrue(Backend.waitFor { cancel.text(R.id.tv_shouldRefound) == "188.0" })
        val reasons = cancel.view<ViewGroup>(R.id.ll_cancle_reason)
        assertEquals(listOf("行程有变", "找到更合适的房间", "预订信息填写错误", "其他原因"), Backend.texts(reasons))
        assertTrue(cancel.text(R.id.tv_protocol).startsWith("1、入住前2小时以上取消可全额退款"))
        assertTrue(cancel.text(R.id.tv_protocol).contains("\n3、使用的优惠券将退回到您的账户\n"))

        click(cancel.window.decorView, "提交")
        // Submitting without the agreement checkbox only shows a dialog, and the order stays as it
        // is.
        assertTrue("您需要同意了盒子空间退款协议才可申请退款哦~" in Backend.texts(latestDialog()))
        reasons.getChildAt(1).view<CheckBox>(R.id.cb_reason).isChecked = true
        // Checking the second reason leaves the first one unchecked.
        assertFalse(reasons.getChildAt(0).view<CheckBox>(R.id.cb_reason).isChecked)
        cancel.view<EditText>(R.id.et_text).setText("，改天再来")
        cancel.view<CheckBox>(R.id.protocol_CheckBox).isChecked = true
        click(cancel.window.decorView, "提交")
        assertTrue(Backend.waitFor { "提交成功" in dialogTexts() })
        assertEquals(7, order.state)
        assertEquals("退款中", order.refundState)
        // The stored detail is the chosen reason followed directly by the typed text.
        assertEquals("找到更合适的房间，改天再来", order.cancelDetail)
        click(latestDialog(), "返回订单")
        // Going back to the orders opens IndexActivity on tab 1.
        assertEquals(1, started(IndexActivity::class.java).getIntExtra("indexTab", 0))
        assertTrue(cancel.isFinishing)
    }

    @Test
    fun refundRequestFromTheDetailUploadsAPhotoAndIsSubmitted() {
        login("30023")
        val order = book("30023", 101, 46)
        // The lock guards against the server's threads. The stay now runs from 5 hours ago to 1
        // hour ago, so it is over and waiting for a review.
        synchronized(state) { order.start = state.now().minusHours(5); order.end = state.now().minusHours(1) }
        val detail = open(OrderDetailActivity::class.java, "reservation_no" to order.no)
        assertTrue(Backend.waitFor { detail.text(R.id.item_state) == "待评价" })
        click(detail.window.decorView, "申请退款")
        val repay = Robolectric.buildActivity(RepayActivity::class.java, started(RepayActivity::class.java)).setup().get()
        assertEquals(order.no, repay.text(R.id.tv_reservation_no))
        val images = repay.view<ViewGroup>(R.id.linear_images)
        pickPhoto(repay, images)
        // Two children: the uploaded photo and the add slot that follows it.
        assertTrue(Backend.waitFor { images.childCount == 2 })
        // Exactly one upload is recorded for this order, with type "refund".
        assertEquals(listOf("refund"), state.uploads.values.filter { it.reservationNo == order.no }.map { it.type })
        repay.view<EditText>(R.id.et_text).setText("空调坏了，无法入住使用")
        repay.view<View>(R.id.bt_repay).performClick()
        assertTrue(Backend.waitFor { "提交成功" in dialogTexts() })
        assertEquals(10, order.state)
        // The server stores the reason as "默认原因", a space, then the typed text.
        assertEquals("默认原因 空调坏了，无法入住使用", order.refundReason)
        click(latestDialog(), "返回订单")
        assertTrue(repay.isFinishing)
    }

    @Test
    fun reviewFromTheDetailNeeds15CharactersAndRefreshesTheDetail() {
        login("30024")
        val order = book("30024", 101, 47)
        synchronized(state) { order.start = state.now().minusHours(5); order.end = state.now().minusHours(1) }
        val root = ordersTab().second.requireView()
        root.view<View>(R.id.tab_3).performClick()
        val list = root.view<RecyclerView>(R.id.order_list)
        assertTrue(Backend.waitFor { row(list, "北大西门")?.let { "去评价" in Backend.texts(it) } ?: false })
        row(list, "北大西门")!!.view<View>(R.id.ll_up).performClick()
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, started(OrderDetailActivity::class.java)).setup().get()
        assertTrue(Backend.waitFor { detail.text(R.id.item_state) == "待评价" })
        click(detail.window.decorView, "去评价")
        val comment = Robolectric.buildActivity(CommentActivity::class.java, started(CommentActivity::class.java)).setup().get()
        assertEquals("北大西门·盒子电影房", comment.text(R.id.item_title))

        comment.view<EditText>(R.id.et_text).setText("房间很干净")
        click(comment.window.decorView, "提交")
        // The first text is too short, so the submit only raises this toast.
        assertEquals("请输入至少15个字评价", ShadowToast.getTextOfLatestToast())
        val images = comment.view<ViewGroup>(R.id.linear_images)
        pickPhoto(comment, images)
        assertTrue(Backend.waitFor { images.childCount == 2 })
        // The ratings 4, 5 and 3 average (4 + 5 + 3) / 3 = 4, which is the star value asserted
        // below.
        listOf(R.id.clean_star to 4f, R.id.design_star to 5f, R.id.service_star to 3f).forEach { (id, r) -> comment.view<RatingBar>(id).rating = r }
        comment.view<CheckBox>(R.id.nameCheckBox).isChecked = true
        val text = "房间很干净，投影效果很好，下次还会再来住的"
        comment.view<EditText>(R.id.et_text).setText(text)
        click(comment.window.decorView, "提交")
        assertTrue(Backend.waitFor { order.comment != null && comment.isFinishing })
        assertEquals(6, order.state)
        assertEquals(4, order.comment!!.star)
        assertEquals(1, order.comment!!.images.size)
        // The checked name box makes the stored room comment anonymous.
        assertTrue(state.rooms[101]!!.comments[0].anonymous)
        assertTrue(Backend.waitFor { detail.text(R.id.item_state) == "已完成" && detail.text(R.id.comment_text) == text })
        // The reloaded detail draws one star view for each of the 4 stars.
        assertEquals(4, detail.view<ViewGroup>(R.id.ll_star).childCount)
        state.rooms[101]!!.comments.removeAt(0) // room 101's comments stay as seeded for the room tests
    }

    // ---- helpers ----

    /** A fresh user with real name and deposit, logged in as LoginActivity leaves the session. */
    private fun login(id: String) {
        // Creates the user directly in the server state under its lock. For id "30018" the phone
        // number is "17710030018" and the user already has a deposit and a verified real name.
        synchronized(state) {
            state.users[id] = User(id, "177100" + id, "SB$id", state.now()).also {
                it.realname = true; it.name = "李四"; it.depositAmount = 99.0; it.depositState = 1
            }
        }
        UserSession.userId = id
        UserSession.phoneNum = "177100$id"
        UserSession.isRealNameVerified = true
        UserSession.isVip = false
    }

    /** A night booking through the server's own endpoints, paid through its WeChat Pay notify hook. */
    private fun book(user: String, room: Int, inDays: Long, pay: Boolean = true): Order {
        // Books one night from 21:00 on the day inDays from today to 11:00 the next day, which is
        // 14 hours.
        val day = state.today().plusDays(inDays)
        val data = post("v2/reservation", JSONObject().put("user_id", user).put("room_id", room).put("reservation_type", 0)
            .put("start_at", "$day 21:00:00").put("end_at", "${day.plusDays(1)} 11:00:00").put("platform", "WECHAT_APP"))
            .getJSONObject("data")
        // Posting the prepay id to the notify endpoint marks the order paid on the server. With
        // pay = false the order stays unpaid.
        if (pay) post("wxpay/notify", JSONObject().put("prepayid", data.getJSONObject("package").getString("prepayid")))
        // Returns the server's live Order, so the tests can see every later change the server
        // makes to it.
        return state.orders[data.getString("reservation_no")]!!
    }

    /** Moves a paid order's stay to now, so the server reports it in use. */
    private fun inUse(o: Order): Order {
        // The stay now runs from 1 hour ago to 3 hours ahead, and refresh() runs under the same
        // lock so the server reports the order as in use.
        synchronized(state) { o.start = state.now().minusHours(1); o.end = state.now().plusHours(3); state.refresh() }
        return o
    }

    private fun post(path: String, body: JSONObject): JSONObject {
        val request = Request.Builder().url(Backend.server!!.baseUrl + path)
            .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()
        // A blocking call whose whole body is parsed as JSON. The !! throws if the response has no
        // body.
        return JSONObject(OkHttpClient().newCall(request).execute().body()!!.string())
    }

    private fun ordersTab(): Pair<ActivityController<IndexActivity>, IndexOrderFragment> {
        val index = Robolectric.buildActivity(IndexActivity::class.java).setup()
        index.get().findViewById<View>(R.id.index_Img_Order)!!.performClick()
        Backend.waitFor { true }
        // Also returns the controller so tests can pause and resume the activity. single() throws
        // unless exactly one orders fragment exists.
        return index to index.get().supportFragmentManager.fragments.filterIsInstance<IndexOrderFragment>().single()
    }

    private fun dots(root: View) = listOf(R.id.dot_0, R.id.dot_1, R.id.dot_2, R.id.dot_3).map { root.view<View>(it).isShown }

    /** Add slot → "从相册选择" → the gallery answers with a small PNG file the test wrote. */
    private fun pickPhoto(activity: Activity, images: ViewGroup) {
        // The last child of the image row is always the add slot.
        images.getChildAt(images.childCount - 1).view<View>(R.id.iv_add_image).performClick()
        click(latestDialog(), "从相册选择")
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val png = File(activity.cacheDir, "picked.png")
        png.writeBytes(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="))
        // Hands the file's URI back to the activity as the gallery result, which starts the
        // upload.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
    }

    private fun <T : Activity> open(type: Class<T>, extra: Pair<String, String>): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type).putExtra(extra.first, extra.second)).setup().get()

    /**
     * Pulls started intents until the queue is empty.
     */
    private fun drain() { while (shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity != null) Unit }

    /** The next started activity of [type], skipping others (e.g. the first-run guide). */
    private fun started(type: Class<*>): Intent {
        var found: Intent? = null
        val seen = ArrayList<String?>()
        // On each pass, pulls started intents until one matches the type. Intents it skips are
        // used up and only their class names are kept for the error message.
        Backend.waitFor(5) {
            generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
                .firstOrNull { seen += it.component?.className; it.component?.className == type.name }?.let { found = it }
            found != null
        }
        return found ?: throw AssertionError("${type.name} not started; seen $seen")
    }

    /** WeChat's answer reaches the app as the start of its WXPayEntryActivity. */
    private fun answerFromWeChat() {
        Robolectric.buildActivity(WXPayEntryActivity::class.java, started(WXPayEntryActivity::class.java)).setup()
        // Lets the payment answer reach the server before the caller checks the order.
        Backend.waitFor(1) { false }
    }

    /**
     * These lookups throw if the id is missing, so a missing view fails the test at that point.
     */
    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.view(id: Int): T = findViewById<T>(id)!!
    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()

    /**
     * Throws if no dialog has been shown yet. dialogTexts below gives an empty list in that case.
     */
    private fun latestDialog(): View = ShadowDialog.getLatestDialog().window!!.decorView

    private fun dialogTexts() = ShadowDialog.getLatestDialog()?.let { Backend.texts(it.window!!.decorView) } ?: emptyList()
}
