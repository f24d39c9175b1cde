/*
 * Exercises the Mine-tab screens (coupons, messages, favourites, deposit, membership, invite and
 * about pages) against Backend's server state. Each test seeds that state through login's setup
 * block and reads it back after the app acts. Clicks and row lookups by text come from Backend,
 * and asynchronous results are awaited with Backend.waitFor inside assertTrue. Payments follow one
 * order: set WeChatStandIn.answerPaid, press the pay button, wait for the recorded pay request,
 * then build the WXPayEntryActivity the app started. Changes to shared state, such as a template's
 * total, the page size or a room's online flag, are undone in finally blocks.
 */
package net.alrozo.spacebox

import net.alrozo.spacebox.Backend.click
import net.alrozo.spacebox.Backend.row
import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import com.congmingzufang.spacebox.R
import com.congmingzufang.spacebox.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WeChatStandIn
import net.alrozo.spacebox.activity.*
import net.alrozo.spacebox.adapter.FavorListAdapter
import net.alrozo.spacebox.event.AppEvent
import net.alrozo.spacebox.index.IndexActivity
import net.alrozo.spacebox.server.ReplySeed
import net.alrozo.spacebox.server.State
import net.alrozo.spacebox.server.User
import net.alrozo.spacebox.user.UserSession
import net.lucode.hackware.magicindicator.MagicIndicator
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Mine-tab screens against the stand-in server, each user made fresh so no other test's data changes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp")
class MineJobsTest {

    /**
     * Read anew on each use; the !! fails if Backend has not started a server.
     */
    private val state: State get() = Backend.server!!.state

    @Before fun setUp() {
        Backend.start()
    }


    @Test
    fun couponCentreClaimsATemplateReloadsAndShowsTheServersRefusal() {
        val u = login("20031") { giveCoupon(it, 2) }
        // Setting total to claimed makes template 3 look used up; with 40 claimed, for example,
        // total becomes 40 and none are left. The original total is restored once the list has
        // loaded.
        val hours = state.templates[3]!!
        val total = hours.total
        hours.total = hours.claimed
        val list = open(CouponCenterActivity::class.java).view<RecyclerView>(R.id.coupons_list)
        try {
            // The claim button on this row shows that the list has loaded.
            assertTrue(Backend.waitFor { row(list, "新人专享")?.let { "立即领取" in Backend.texts(it) } ?: false })
        } finally {
            hours.total = total
        }
        // The coupon given at login, the exhausted template and an expired one each show their own
        // status.
        assertTrue("已领取" in Backend.texts(row(list, "钟点房9折")!!))
        assertTrue("已被领完" in Backend.texts(row(list, "免费时长")!!))
        assertTrue("已失效" in Backend.texts(row(list, "国庆特惠")!!))

        click(row(list, "新人专享")!!, "立即领取")
        assertTrue(Backend.waitFor { "已领取" in Backend.texts(row(list, "新人专享")!!) })
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast())
        // The server now holds a coupon of template 1 for this user.
        assertTrue(state.couponsOf(u).any { it.templateId == 1 })

        // Claimed meanwhile elsewhere: the server refuses and its "mag" text is what the user reads.
        synchronized(state) { state.giveCoupon(u, 3) }
        click(row(list, "免费时长")!!, "立即领取")
        // The refusal arrives with a reply, so the toast is awaited rather than read at once.
        assertTrue(Backend.waitFor { ShadowToast.getTextOfLatestToast() == "您已领取过该优惠券" })
    }

    @Test
    fun myCouponsShowUsableAndExpiredOnesAndUseOneFromHome() {
        // Template 2's coupon is dated one day back, so it is listed as expired and cannot be
        // used.
        login("20032") { giveCoupon(it, 1); giveCoupon(it, 2, now().minusDays(1)) }
        val activity = open(MineCouponsActivity::class.java)
        val list = activity.view<RecyclerView>(R.id.coupons_list)
        assertTrue(Backend.waitFor { row(list, "新人专享") != null })
        assertTrue("立即使用" in Backend.texts(row(list, "新人专享")!!))
        assertTrue("不可用" in Backend.texts(row(list, "钟点房9折·已过期")!!))

        click(row(list, "新人专享")!!, "立即使用")
        // Using a coupon returns to IndexActivity; the link on the page starts the coupon centre.
        assertEquals(IndexActivity::class.java.name, nextStarted().component!!.className)
        click(activity.window.decorView, "领券中心")
        assertEquals(CouponCenterActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun messagesShowTwoTabsMarkANoticeReadAndOpenARepliedRoomsComments() {
        val u = login("20033") {
            notify(it.id, 2, "优惠券已到账")
            @Suppress("UNCHECKED_CAST")
            (seed.replies as MutableList<ReplySeed>) += ReplySeed(900033, it.id, 101, "已为您更换床品", "img/reply-51.png",
                "2024-05-20 10:00:00", "2024-05-20 10:00:00")
        }
        // The notice just added is the user's last; its id proves that the click marked it read.
        val noticeId = state.notices.last { it.userId == u.id }.id
        val activity = open(MessageActivity::class.java)
        val tabs = activity.view<MagicIndicator>(R.id.magic_tab_bar).navigator.titleContainer
        assertEquals(listOf("通知", "盒仔回复"), Backend.texts(tabs))
        // Both pages' lists are reached through the activity's fragments, so both can be awaited
        // at once.
        val notices = activity.messageFragment.requireView().view<RecyclerView>(R.id.recycle_view)
        val replies = activity.replyFragment.requireView().view<RecyclerView>(R.id.recycle_view)
        assertTrue(Backend.waitFor { row(notices, "优惠通知") != null && row(replies, "已为您更换床品") != null })
        val notice = row(notices, "优惠通知")!!
        assertEquals("优惠券已到账", notice.view<TextView>(R.id.note_content).text.toString())
        assertEquals(View.VISIBLE, notice.view<View>(R.id.read_dot).visibility)

        notice.performClick()
        assertTrue(Backend.waitFor {
            // Read is shown by INVISIBLE, which keeps the dot's space, and the server records the
            // notice as checked.
            noticeId in u.checkedNotices && row(notices, "优惠通知")!!.view<View>(R.id.read_dot).visibility == View.INVISIBLE
        })

        // Clicking the second title switches the pager to page 1.
        tabs.getChildAt(1).performClick()
        assertEquals(1, activity.view<ViewPager>(R.id.vp_pager).currentItem)
        row(replies, "已为您更换床品")!!.performClick()
        val comments = nextStarted()
        assertEquals(CommentAllActivity::class.java.name, comments.component!!.className)
        assertEquals(101, comments.getIntExtra("roomId", -1))
        // Opening a reply also marks it checked, under the reply's own id.
        assertTrue(Backend.waitFor { 900033 in u.checkedNotices })
    }

    @Test
    fun favouritesPageOpenARoomByReservationTypeAndRemoveOne() {
        val u = login("20034") { it.favorites += listOf(101, 102, 103) }
        val pageSize = state.settings.page_size
        // With page size 2, the three favourites load as two pages: first 103 and 102, the reverse
        // of the order added, then 101.
        state.settings.page_size = 2
        val list = open(MineFavoritesActivity::class.java).view<RecyclerView>(R.id.favor_List)
        val adapter = list.adapter as FavorListAdapter
        try {
            assertTrue(Backend.waitFor { adapter.data.size == 2 })
            assertEquals(listOf(103, 102), adapter.data.map { it.roomId })
            // Scrolled to the end, the next page comes in.
            list.scrollToPosition(adapter.itemCount - 1)
            ShadowLooper.idleMainLooper()
            list.smoothScrollBy(0, 40)
            assertTrue(Backend.waitFor { adapter.data.size == 3 })
            assertEquals(101, adapter.data[2].roomId)
        } finally {
            state.settings.page_size = pageSize
        }
        list.scrollToPosition(0)
        ShadowLooper.idleMainLooper()
        val first = list.getChildAt(0)
        // The night button opens RoomDetailActivity for room 103 with reservation type 0 and
        // source collect.
        first.view<View>(R.id.btn_night).performClick()
        val detail = nextStarted()
        assertEquals(RoomDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(listOf(103, 0, "collect"),
            listOf(detail.getIntExtra("roomId", -1), detail.getIntExtra("reservationType", -1), detail.getStringExtra("roomSource")))

        // Room 103 goes offline: its row offers no booking; once it is removed, the row offers 102's.
        state.rooms[103]!!.online = false
        try {
            // The refresh event reloads the list from the server, which now reports 103 offline.
            EventBus.getDefault().post(AppEvent.REFRESH_FAVOR_LIST)
            assertTrue(Backend.waitFor { list.getChildAt(0).view<View>(R.id.tv_not_ave).isShown })
            assertFalse(list.getChildAt(0).view<View>(R.id.btn_night).isShown)
            list.getChildAt(0).view<View>(R.id.btn_favor).performClick()
            // Removing takes 103 off the server's list and the rows shift, so child 0 becomes 102
            // with booking shown.
            assertTrue(Backend.waitFor { 103 !in u.favorites && adapter.data.map { it.roomId } == listOf(102, 101) })
            assertTrue(list.getChildAt(0).view<View>(R.id.btn_night).isShown)
            assertFalse(list.getChildAt(0).view<View>(R.id.tv_not_ave).isShown)
        } finally {
            state.rooms[103]!!.online = true
        }
    }

    @Test
    fun favouritesShowTheListOnceARefreshBringsTheFirstOne() {
        val u = login("20039")
        val activity = open(MineFavoritesActivity::class.java)
        // With no favourites the empty image shows; the refresh must swap it for the list.
        assertTrue(Backend.waitFor { activity.view<View>(R.id.img_empty).isShown })
        // Favoured meanwhile on a room's page; then the list is refreshed.
        synchronized(state) { u.favorites += 101 }
        EventBus.getDefault().post(AppEvent.REFRESH_FAVOR_LIST)
        assertTrue(Backend.waitFor { activity.view<View>(R.id.favor_List).isShown })
        assertFalse(activity.view<View>(R.id.img_empty).isShown)
    }

    @Test
    fun depositIsPaidThroughWeChatAndThenRefunded() {
        val u = login("20035")
        // The controller is kept so the screen can be destroyed at the end.
        val screen = Robolectric.buildActivity(DepositActivity::class.java).setup()
        val activity = screen.get()
        val root = activity.window.decorView
        // The amount shown comes from the server.
        assertTrue(Backend.waitFor { "应付押金：99.0元" in Backend.texts(root) })
        assertFalse(activity.view<View>(R.id.btn_repay).isShown)

        // Without the agreement ticked nothing is paid.
        click(root, "支付押金")
        // Without the tick only a dialog shows and no pay request is sent.
        assertTrue("主人，需要同意《盒子空间用户服务协议》才能支付押金哦~" in Backend.texts(latestDialog()))
        assertTrue(WeChatStandIn.payRequests.isEmpty())

        activity.view<CheckBox>(R.id.cb_protocal).isChecked = true
        WeChatStandIn.answerPaid = true
        click(root, "支付押金")
        assertTrue(Backend.waitFor { WeChatStandIn.payRequests.size == 1 })
        answerFromWeChat()
        assertTrue(Backend.waitFor { activity.view<View>(R.id.btn_repay).isShown })
        // After the paid answer the server holds 99.0 with deposit state 1; the refund below
        // changes the state to 2.
        assertEquals(listOf(99.0, 1), listOf(u.depositAmount, u.depositState))
        assertEquals("99.0", activity.view<TextView>(R.id.tv_deposit).text.toString())

        click(root, "退押金")
        click(latestDialog(), "去意已决")
        // The refund is complete once the server shows state 2 and the result dialog is up.
        assertTrue(Backend.waitFor { u.depositState == 2 && ShadowDialog.getLatestDialog()?.isShowing == true &&
                "我知道了" in Backend.texts(latestDialog()) })
        // Closed, the screen no longer receives pay results.
        screen.pause().stop().destroy()
        // Destroying unregisters the activity from the default EventBus, so a later pay result
        // cannot reach it.
        assertFalse(EventBus.getDefault().isRegistered(activity))
    }

    @Test
    fun vipPlansAreJoinedThroughPaymentAndThenShowTheMemberView() {
        val u = login("20036")
        val activity = open(VIPActivity::class.java)
        val root = activity.window.decorView
        // The plan price appearing shows the plans have loaded.
        assertTrue(Backend.waitFor { "30.0元" in Backend.texts(root) })
        assertTrue(Backend.texts(root).containsAll(listOf("/月", "免清洁费", "商城会员价")))
        assertTrue(Backend.texts(root).any { it.startsWith("1、会员有效期自开通之日起计算\n2、") })

        WeChatStandIn.answerPaid = true
        click(root, "立即开通")
        assertTrue(Backend.waitFor { WeChatStandIn.payRequests.size == 1 })
        answerFromWeChat()
        // The member view shows the expiry the server set after payment, and the session is marked
        // VIP.
        assertTrue(Backend.waitFor { "会员有效期${u.memberUntil}" in Backend.texts(root) })
        assertTrue(UserSession.isVip)
        assertFalse(activity.view<View>(R.id.ll_category).isShown)
    }

    @Test
    fun joiningVipNeedsALoginAndARealName() {
        UserSession.userId = ""
        val activity = open(VIPActivity::class.java)
        val root = activity.window.decorView
        assertTrue(Backend.waitFor { "30.0元" in Backend.texts(root) })
        // Not logged in, joining starts LoginActivity.
        click(root, "立即开通")
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)

        // Logged in without real-name verification, joining asks for it in a dialog, leads to
        // RealNameAuthActivity and sends no pay request.
        login("20037", realname = false)
        click(root, "立即开通")
        click(latestDialog(), "确定")
        assertEquals(RealNameAuthActivity::class.java.name, nextStarted().component!!.className)
        ShadowLooper.idleMainLooper()
        assertTrue(WeChatStandIn.payRequests.isEmpty())
    }

    @Test
    fun inviteScreenShowsTheCodeAndSharesTheWebpageToChatAndTimeline() {
        // The name set here is sent URL-encoded as the inviter in the shared link.
        login("20038") { it.name = "李四" }
        val activity = open(ShareActivity::class.java)
        val root = activity.window.decorView
        // The invite code is SB followed by the user id, as login builds it.
        assertTrue(Backend.waitFor { "SB20038" in Backend.texts(root) })
        assertTrue(Backend.texts(root).any { it.startsWith("邀请好友注册空间盒子") })
        assertEquals(2, activity.view<ViewGroup>(R.id.ll_share_img).childCount)

        // The share button is clicked again until its dialog shows.
        assertTrue(Backend.waitFor { click(root, "分享"); ShadowDialog.getLatestDialog()?.isShowing == true })
        click(latestDialog(), "朋友圈")
        click(latestDialog(), "微信好友")
        val sent = WeChatStandIn.shared
        // Shares are recorded in click order: timeline first, then a chat.
        assertEquals(listOf(SendMessageToWX.Req.WXSceneTimeline, SendMessageToWX.Req.WXSceneSession), sent.map { it.scene })
        assertEquals("空间盒子：学校旁边的小空间", sent[0].message.title)
        // The link carries the user id, invite code, app version, channel, source and inviter
        // name.
        assertEquals("https://h5.example/#/hybridapph5/invite?user_id=20038&invite_code=SB20038&current_version=1.0" +
            "&current_channel=spacebox&current_source=Android&inviter_name=%E6%9D%8E%E5%9B%9B",
            (sent[1].message.mediaObject as WXWebpageObject).webpageUrl)
    }

    @Test
    fun aboutLinksOpenTheWebScreenWhichLoadsTheUrlWithVersionChannelAndSource() {
        val about = open(AboutActivity::class.java)
        about.view<View>(R.id.tv_protocol).performClick()
        // The agreement link passes its address to the web screen as web_url.
        assertEquals("https://www.company.example/#/hybridapph5/userservicesagreement", nextStarted().getStringExtra("web_url"))
        about.view<View>(R.id.tv_about).performClick()
        val web = nextStarted()
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)

        val activity = Robolectric.buildActivity(WebViewActivity::class.java, web).setup().get()
        ShadowLooper.idleMainLooper()
        // The web screen loads the passed address with version, channel and source appended.
        assertEquals("https://www.company.example/#/hybridapph5/aboutspacebox?current_version=1.0&current_channel=spacebox" +
            "&current_source=Android", shadowOf(activity.view<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    // ---- helpers ----

    /** A fresh server user, logged in as the app's LoginActivity leaves the session. */
    private fun login(id: String, realname: Boolean = true, setup: State.(User) -> Unit = {}): User {
        // Created under the state's lock; the real-name flag is set on both the server user and
        // the session so that they agree.
        val u = synchronized(state) {
            User(id, "177000" + id, "SB$id", state.now()).also { it.realname = realname; state.users[id] = it; state.setup(it) }
        }
        UserSession.userId = id
        UserSession.phoneNum = u.telephone
        UserSession.isRealNameVerified = realname
        UserSession.userName = u.name
        // Every login starts as a non-member.
        UserSession.isVip = false
        return u
    }

    private fun <T : Activity> open(type: Class<T>): T =
        Robolectric.buildActivity(type, Intent(RuntimeEnvironment.getApplication(), type)).setup().get()

    /**
     * Pops one started intent without skipping any screen; the !! fails when none was started.
     */
    private fun nextStarted(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity!!

    /** WeChat's answer reaches the app as the start of its WXPayEntryActivity. */
    private fun answerFromWeChat() {
        // The started intent must be the pay entry screen before it is built.
        val intent = nextStarted()
        assertEquals(WXPayEntryActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(WXPayEntryActivity::class.java, intent).setup()
    }

    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.view(id: Int): T = findViewById<T>(id)!!

    /**
     * The decor view of the newest dialog, used for text lookups and clicks.
     */
    private fun latestDialog(): View = ShadowDialog.getLatestDialog().window!!.decorView
}
