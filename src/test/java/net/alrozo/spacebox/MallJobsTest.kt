/*
 * Drives the mall tab of IndexActivity and the gift detail screen through Robolectric, checking
 * both the views and the records in Backend's server state. Each screen is opened through open(),
 * which records its controller so closeScreens can end it. Payments are driven from the test: it
 * waits for a pay request on WeChatStandIn, then builds the WXPayEntryActivity the app started.
 * Views are located by visible text: find searches the tree depth first, and rowOf climbs from a
 * title to the ancestor holding the wanted id.
 */
package net.alrozo.spacebox

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.congmingzufang.spacebox.R
import com.congmingzufang.spacebox.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.openapi.WeChatStandIn
import net.alrozo.spacebox.activity.GiftDetailActivity
import net.alrozo.spacebox.activity.LoginActivity
import net.alrozo.spacebox.index.IndexActivity
import net.alrozo.spacebox.index.fragments.IndexMallFragment
import net.alrozo.spacebox.server.User
import net.alrozo.spacebox.user.UserSession
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

/** Mall, cart and checkout; gift bag detail. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class MallJobsTest {
    /**
     * Holds only the controllers from open(); the WXPayEntryActivity built in pay() is not added.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun freshSession() {
        Backend.start()
    }

    @After
    fun closeScreens() {
        // The default EventBus outlives a test: unregister the screens' subscribers.
        opened.forEach { it.pause().stop().destroy() }
        // Tests set answerPaid and read payRequests on WeChatStandIn, so it is reset after each
        // one.
        WeChatStandIn.reset()
    }

    @Test
    fun memberCartIsPricedPaidAndCleared() {
        val user = logInMember("20140")
        val root = openMall()
        assertTrue(Backend.texts(root).containsAll(listOf("盒子大礼包", "实体商品", "¥9.9", "¥8.9")))
        // The first goods get two clicks and the other two get one each, so once the snack box is
        // removed the cart holds counts 2 and 1.
        repeat(2) { root.rowOf("一次性洗漱套装", R.id.mallPlusBtn).performClick() }
        root.rowOf("舒适拖鞋", R.id.mallPlusBtn).performClick()
        root.rowOf("观影零食盒", R.id.mallPlusBtn).performClick()
        // Runs the main-looper work the clicks posted, so counts and totals are current before the
        // cart is opened.
        idle()
        // Minus in the opened cart takes the snack box out again, also on the goods list.
        root.view<View>(R.id.mallCartLayout).performClick()
        idle()
        // Searching inside cartList picks the cart's row, not the goods-list row with the same
        // title.
        root.view<View>(R.id.cartList).rowOf("观影零食盒", R.id.mallCartMinusBtn).performClick()
        idle()
        assertEquals("0", root.rowOf("观影零食盒", R.id.mallProductNum).let { (it as TextView).text.toString() })
        // Members pay 2 × 8.9 + 15 (no member price) instead of 2 × 9.9 + 15.
        assertEquals("¥32.8", root.view<TextView>(R.id.priceText).text.toString())
        assertEquals("原价¥34.8", root.view<TextView>(R.id.vipTextView).text.toString())
        // The badge shows 2 while three pieces remain, matching the two remaining goods lines.
        assertEquals("2", root.view<TextView>(R.id.mallCartNumView).text.toString())

        root.view<View>(R.id.priceOkView).performClick()
        // Set before confirming, so the pay request the dialog sends is answered as paid.
        WeChatStandIn.answerPaid = true
        clickDialogButton("确定")
        pay()
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
        assertEquals("0", root.view<TextView>(R.id.mallCartNumView).text.toString())
        assertEquals("¥0", root.view<TextView>(R.id.priceText).text.toString())
        val bought = user.purchases.single()
        // Count and line total follow the cart: 2 × 8.9 = 17.8 at the member price, and 1 × 15.0.
        assertEquals(listOf(Triple(301, 2, 17.8), Triple(302, 1, 15.0)), bought.goods)
        assertEquals(32.8, bought.amount, 0.001)
    }

    @Test
    fun checkoutNeedsGoodsAndLoginAndShowsTheMemberSaving() {
        val root = openMall()
        root.view<View>(R.id.priceOkView).performClick()
        // With nothing in the cart, the first checkout stops at this toast.
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast())
        root.rowOf("一次性洗漱套装", R.id.mallPlusBtn).performClick()
        idle()
        assertEquals("¥9.9", root.view<TextView>(R.id.priceText).text.toString())
        // A non-member is shown the member saving: 9.9 − 8.9 = 1.
        assertEquals("成为会员可优惠 ¥1", root.view<TextView>(R.id.vipTextView).text.toString())
        root.view<View>(R.id.priceOkView).performClick()
        // This test logs no member in, and checkout then starts LoginActivity.
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun giftBagShowsItsTabsAndIsBoughtAtTheMemberPrice() {
        // The returned server is kept so the coupons the purchase creates can be read.
        val server = Backend.start()!!
        val user = logInMember("20141")
        val root = openMall()
        root.rowOf("盒子大礼包", R.id.giftClickView).performClick()
        val intent = nextStarted()
        assertEquals(GiftDetailActivity::class.java.name, intent.component!!.className)
        // Built from the captured intent so the detail screen gets the extras the mall row put in
        // it.
        val gift = open(GiftDetailActivity::class.java, intent)
        val page = gift.window.decorView
        idle()
        assertTrue(Backend.texts(page).containsAll(listOf("盒子大礼包", "¥99", "¥79", "30元无门槛房券 ×2", "观影零食盒 ×1")))
        gift.view<View>(R.id.giftDetailTitleGuide).performClick()
        assertTrue(Backend.texts(page).containsAll(listOf("含30元房券2张", "购买后立即到账，不予退款")))

        WeChatStandIn.answerPaid = true
        gift.view<View>(R.id.toBuyView).performClick()
        pay()
        // Advances the paused main looper by 20 ms so that work posted with a short delay has run
        // before the toast is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        assertEquals("你已成功购买盒子大礼包", ShadowToast.getTextOfLatestToast())
        // Charged the member price of ¥79, not ¥99.
        assertEquals(79.0, user.purchases.single().amount, 0.001)
        // The bag's two room coupons arrive as two coupons of one template for this user.
        assertEquals(listOf(6, 6), server.state.coupons.filter { it.userId == user.id }.map { it.templateId })
    }

    @Test
    fun giftPriceKeepsItsDecimalsWhereTheDecimalPointIsAComma() {
        val locale = Locale.getDefault()
        // In this locale the decimal separator is a comma, yet the price must still read with a
        // point; the old default is restored in finally so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY)
        try {
            openMall().rowOf("新人体验包", R.id.giftClickView).performClick()
            val gift = open(GiftDetailActivity::class.java, nextStarted())
            idle()
            assertTrue("¥19.9" in Backend.texts(gift.window.decorView))
        } finally {
            Locale.setDefault(locale)
        }
    }

    /** A member of this test only, logged in as the login screen would. */
    private fun logInMember(id: String): User {
        val state = Backend.server!!.state
        // Created and registered under the state's lock; membership runs 30 days from the server's
        // today.
        val user = synchronized(state) {
            User(id, "137${id}0000", "SB$id", state.now()).also { it.memberUntil = state.today().plusDays(30); state.users[id] = it }
        }
        UserSession.userId = id
        UserSession.isVip = true
        return user
    }

    /**
     * setup() runs create, start and resume, so the returned activity is visible and laid out.
     */
    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    /** The app's tab host with the mall tab chosen, once the server's goods are shown. */
    private fun openMall(): View {
        val index = open(IndexActivity::class.java)
        index.view<View>(R.id.index_Img_Shop).performClick()
        idle()
        // requireView() throws if the fragment has no view yet; the wait's failure message lists
        // the texts on screen.
        val root = index.supportFragmentManager.fragments.filterIsInstance<IndexMallFragment>().single().requireView()
        assertTrue(Backend.texts(root).toString(), Backend.waitFor { "观影零食盒" in Backend.texts(root) })
        return root
    }

    /** WeChat's answer to the pay request the app just sent, delivered as WeChat delivers it. */
    private fun pay() {
        // The pay request must be recorded first; the WXPayEntryActivity intent is then taken from
        // the started queue and built as the app would receive it.
        assertTrue(Backend.waitFor { WeChatStandIn.payRequests.isNotEmpty() })
        val answer = nextStarted(WXPayEntryActivity::class.java.name)
        Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).setup()
        idle()
    }

    private fun nextStarted(className: String? = null): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            // Each call consumes the intents it reads: skipped guide screens and, when className
            // is given, any other activity started before it are discarded; an empty queue fails
            // the test.
            val intent = app.nextStartedActivity ?: throw AssertionError("no activity started")
            // The first-run guide opens by itself; skip it.
            if (intent.component?.className?.endsWith("ActivityGuide") == true) continue
            if (className == null || intent.component?.className == className) return intent
        }
    }

    private fun clickDialogButton(text: String) {
        ShadowDialog.getLatestDialog().window!!.decorView
                .find { it is TextView && it.text.toString() == text }!!.performClick()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)!!
    private fun <T : View> View.view(id: Int): T = findViewById<T>(id)!!

    private fun View.find(match: (View) -> Boolean): View? = when {
        match(this) -> this
        // Depth first and pre-order: a view is tested before its children, and the first match in
        // child order wins.
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(match) }.firstOrNull()
        else -> null
    }

    /** The view [id] in the list row that shows [title]. */
    private fun View.rowOf(title: String, id: Int): View {
        // Only shown text views count, so a title that also sits in a hidden list is skipped.
        var row: View = find { it is TextView && it.isShown && it.text.toString() == title }!!
        // Climbs to the first ancestor that contains id; if none does, the parent cast eventually
        // throws.
        while ((row.findViewById(id) as View?) == null) row = row.parent as View
        return row.view(id)
    }
}
