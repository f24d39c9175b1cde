/*
 * Covers the app's start: index tabs and back-to-exit, the guide, the home feed and its header
 * buttons, the promotion dialog, the update prompt with its download service, customer-service
 * dialling and the location fix. Each test launches IndexActivity under Robolectric, reads what it
 * started from the shadow application's activity and service queues, and builds those components
 * itself from the captured Intents, because Robolectric records starts instead of performing them.
 * Global state that tests change (default time zone, CampusConfig, SPHelper preferences, the
 * seeded promotion and version objects) is reset in setUp and tearDown or in finally blocks.
 */
package net.alrozo.spacebox

import android.Manifest
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.activity.*
import net.alrozo.spacebox.config.CampusConfig
import net.alrozo.spacebox.data.Coordinate
import net.alrozo.spacebox.data.SearchParam
import net.alrozo.spacebox.helper.SPHelper
import net.alrozo.spacebox.dialog.PromotionDialog
import net.alrozo.spacebox.index.IndexActivity
import net.alrozo.spacebox.index.fragments.IndexHomeFragment
import net.alrozo.spacebox.index.fragments.IndexMineFragment
import net.alrozo.spacebox.index.fragments.IndexOrderFragment
import net.alrozo.spacebox.service.LocationService
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.service.UpdateApkService
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Locale
import java.util.TimeZone

/** Launch, guide, home feed, promotion, update, customer service, location. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance per test, so this is the zone in force before the test changes
     * it.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() {
        Backend.start()
        IndexHomeFragment.setFirstLaunch(false)
        // SPHelper keeps the first test's preferences for the whole JVM: start each test as a fresh install.
        SPHelper.obtain(app).remove("firstUse").remove("updateTime").commit()
        // Reset because tests wait for the number to change to a city's; a value left over could
        // satisfy the wait early.
        UserSession.serviceNumber = "13000000000"
    }

    @After
    fun tearDown() {
        // Undoes atHour, which changes the zone for the whole JVM.
        TimeZone.setDefault(zone)
        CampusConfig.apply {
            address = "海淀区颐和园路5号"; schoolName = "北京大学"; coordinate = Coordinate(116.31749, 39.998814)
            city = "北京市"; province = "北京市"; defaultReservationType = 1; updateWorldDate(null, null, null, null); choiceCity = ""; choiceProvince = ""
        }
    }

    /**
     * Returns the controller so a test can deliver a new Intent to the same activity.
     */
    private fun launch(): ActivityController<IndexActivity> = Robolectric.buildActivity(IndexActivity::class.java).setup()

    private fun home(a: IndexActivity) = a.supportFragmentManager.fragments.filterIsInstance<IndexHomeFragment>().single()

    private fun header(a: IndexActivity, id: Int): View = home(a).headerView.findViewById<View>(id)!!

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The next started activity of [cls] (others are skipped), or null. */
    private fun started(cls: Class<*>): Intent? {
        // Unlike a version that fails on an empty queue, this returns null once the queue is
        // drained, so a test can assert that nothing was started.
        while (true) {
            val i = shadowOf(app).nextStartedActivity ?: return null
            if (i.component?.className == cls.name) return i
        }
    }

    /** The next started activity with [action] (the guide and others are skipped), or null. */
    private fun startedFor(action: String) = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == action }

    private fun texts(d: Dialog) = Backend.texts(d.window!!.decorView)

    private fun clickText(root: View, text: String) {
        // Post-order walk, children before their parent.
        fun all(v: View): List<View> = if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } + v else listOf(v)
        all(root).filterIsInstance<TextView>().first { it.text.toString() == text }.performClick()
    }

    /** Moves the default time zone so that the local hour is [hour]. */
    private fun atHour(hour: Int) {
        // Offset that makes the local hour equal hour: at 03 UTC for hour 10, (7 % 24 + 36) % 24 −
        // 12 = +7; at 20 UTC for hour 5, (−15 + 36) % 24 − 12 = +9. The +36 keeps Kotlin's signed
        // remainder positive, and results fall in −12..+11.
        val offset = ((hour - ZonedDateTime.now(ZoneOffset.UTC).hour) % 24 + 36) % 24 - 12
        // %+03d writes a sign and two digits, giving ids such as "GMT+07:00" or "GMT-03:00".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)))
    }

    /**
     * True once the latest dialog is showing and is not after, so a dialog left from an earlier
     * launch does not count; it waits up to seconds.
     */
    private fun newDialog(after: Dialog?, seconds: Int = 10) = Backend.waitFor(seconds) {
        ShadowDialog.getLatestDialog().let { it != null && it !== after && it.isShowing }
    }

    @Test
    fun tabsSwitchIndexTabSelectsNetworkDialogAndDoubleBackExits() {
        // No active network makes the launch show the disconnected dialog.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val c = launch()
        val a = c.get()
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("网络断开了连接，请检查网络连接哦"))
        val fm = a.supportFragmentManager
        a.findViewById<View>(R.id.index_Img_Order)!!.performClick()
        idle()
        assertTrue(fm.fragments.filterIsInstance<IndexOrderFragment>().single().isVisible)
        assertTrue(home(a).isHidden)
        // An indexTab extra on a new Intent switches to the mine tab and hides the order tab.
        c.newIntent(Intent().putExtra("indexTab", 3))
        idle()
        assertTrue(fm.fragments.filterIsInstance<IndexMineFragment>().single().isVisible)
        assertFalse(fm.fragments.filterIsInstance<IndexOrderFragment>().single().isVisible)
        // The clock moves 3 s first; the first back press then only toasts, and the second, with
        // no time passing, finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(a.isFinishing)
        assertEquals("再按一次退出空间盒子", ShadowToast.getTextOfLatestToast())
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(a.isFinishing)
    }

    @Test
    fun guideOpensOnFirstLaunchOnlyAndClosesFromItsLastPage() {
        launch()
        // Lets the delayed start of the guide run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val guide = Robolectric.buildActivity(ActivityGuide::class.java, started(ActivityGuide::class.java)!!).setup().get()
        val pager = guide.findViewById<ViewPager>(ResourceIds.Id.guideViewPager)!!
        assertEquals(4, pager.adapter!!.count)
        pager.currentItem = 3
        idle()
        // Of the pages the pager has created, only the last shows its open image.
        val open = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<View>(ResourceIds.Id.guideOpenImage)!! }
                .single { it.visibility == View.VISIBLE }
        open.performClick()
        assertTrue(guide.isFinishing)
        // setUp cleared firstUse only before this test, so the second launch finds it stored and
        // starts no guide.
        launch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertNull(started(ActivityGuide::class.java))
    }

    @Test
    fun homeFeedFillsFromServerAndItsButtonsCarryTheSearchParameters() {
        val a = launch().get()
        val h = home(a)
        // Waits for the feed and its room list to arrive from the server.
        assertTrue(Backend.waitFor { h.indexHome != null && h.roomListAdapter.count > 0 })
        val time = h.indexHome!!.currentDay
        assertEquals(time.timeShare.display, (header(a, ResourceIds.Id.btnTime) as TextView).text.toString())
        assertEquals(listOf("盒子电影房", "独立卫浴", "懒人沙发", "落地窗户"), h.chosenAdapter!!.data.map { it.name })
        assertEquals(4, h.roomListAdapter.count)

        header(a, ResourceIds.Id.indexTimeNight).performClick()
        assertEquals(time.nightRent.display, (header(a, ResourceIds.Id.btnTime) as TextView).text.toString())
        header(a, ResourceIds.Id.checkHotel).performClick()
        header(a, ResourceIds.Id.btnReservation).performClick()
        val search = started(SearchResultActivity::class.java)!!
        val p = search.getParcelableExtra<SearchParam>("searchParam")!!
        // After the night and hotel choices the search carries time type 0, room type 1 and the
        // night start time.
        assertEquals(listOf(0, 1, time.nightRent.startTime), listOf(p.timeType, p.roomType, p.startTime))
        assertEquals(arrayListOf("盒子电影房", "独立卫浴", "懒人沙发", "落地窗户"), search.getStringArrayListExtra("tagArray"))

        header(a, ResourceIds.Id.checkHomeStay).performClick()
        header(a, ResourceIds.Id.btnPosition).performClick()
        // After the home-stay choice the param carries room type −1.
        assertEquals(-1, started(ChangeAddressActivity::class.java)!!.getParcelableExtra<SearchParam>("searchParam")!!.roomType)
        header(a, ResourceIds.Id.btnTime).performClick()
        val pick = started(PickDateActivity::class.java)!!
        // The time picker opened from home is flagged to change the home date and gets reservation
        // type 0 from the night choice.
        assertTrue(pick.getBooleanExtra("chageAppDate", false))
        assertEquals(0, pick.getIntExtra("reservationType", -1))
        header(a, ResourceIds.Id.imgBtnPosition).performClick()
        assertEquals(0, started(MapActivity::class.java)!!.getParcelableExtra<SearchParam>("searchParam")!!.timeType)
        val chips = header(a, ResourceIds.Id.chosenRecyclerView) as RecyclerView
        // The chip at position 1 starts a search with just that feature.
        chips.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.adapter_item_index_chosen_image)!!.performClick()
        assertEquals(arrayListOf("独立卫浴"), started(SearchResultActivity::class.java)!!.getParcelableExtra<SearchParam>("searchParam")!!.featureList)
    }

    @Test
    fun promotionShowsWhenSwitchedOnAndItsTapGoesByRedirectType() {
        // The seeded promotion is changed below and restored in finally.
        val promo = Backend.server!!.state.seed.promotion
        // First launch is what lets the promotion dialog show.
        IndexHomeFragment.setFirstLaunch(true)
        launch()
        assertTrue(newDialog(null) && ShadowDialog.getLatestDialog() is PromotionDialog)
        val d = ShadowDialog.getLatestDialog()
        // Without a user the tap leads to login and the dialog stays open.
        d.findViewById<View>(ResourceIds.Id.indexHomePromotionImage)!!.performClick()
        assertNotNull(started(LoginActivity::class.java))
        assertTrue(d.isShowing)
        UserSession.userId = "10001"
        // With a user it opens the coupon centre and dismisses the dialog.
        d.findViewById<View>(ResourceIds.Id.indexHomePromotionImage)!!.performClick()
        assertNotNull(started(CouponCenterActivity::class.java))
        assertFalse(d.isShowing)

        val saved = Triple(promo.redirect_type, promo.redirect_url, promo.login)
        try {
            // Redirect type 2 opens the URL in a browser view instead.
            promo.redirect_type = 2
            promo.redirect_url = "https://h5.example/promo"
            IndexHomeFragment.setFirstLaunch(true)
            launch()
            // Passing d skips the first dialog, which a new launch would otherwise match.
            assertTrue(newDialog(d))
            ShadowDialog.getLatestDialog().findViewById<View>(ResourceIds.Id.indexHomePromotionImage)!!.performClick()
            val browser = startedFor(Intent.ACTION_VIEW)!!
            assertEquals("https://h5.example/promo", browser.dataString)
        } finally {
            promo.redirect_type = saved.first; promo.redirect_url = saved.second; promo.login = saved.third
        }
    }

    @Test
    fun updatePromptStartsTheDownloadServiceWhichSavesTheApkAndOpensTheInstaller() {
        val v = Backend.server!!.state.seed.version
        val url = v.url
        try {
            // A version code above the app's makes the launch prompt for an update.
            v.version_code = 2
            v.url = "img/spacebox.apk"
            launch()
            assertTrue(newDialog(null))
            val d = ShadowDialog.getLatestDialog()
            assertTrue(texts(d).contains("发现新版本"))
            clickText(d.window!!.decorView, "确定")
            var si: Intent
            // Drains started services until the download service; others are skipped.
            do si = shadowOf(app).nextStartedService while (si.component!!.className != UpdateApkService::class.java.name)
            // The relative url from the server arrives resolved into a full URL.
            assertTrue(si.getStringExtra("apkUrl")!!.endsWith("/img/spacebox.apk"))
            val service = Robolectric.buildService(UpdateApkService::class.java, si).create().startCommand(0, 1).get()
            // The download runs after startCommand returns, so the service is not stopped yet.
            assertFalse(shadowOf(service).isStoppedBySelf)
            assertTrue(Backend.waitFor { shadowOf(service).isStoppedBySelf })
            val install = startedFor(Intent.ACTION_VIEW)!!
            assertEquals("application/vnd.android.package-archive", install.type)
            // The installer points at the saved file, which must hold data.
            assertTrue(File(install.data!!.path!!).length() > 0)
        } finally {
            v.version_code = 1; v.url = url
        }
    }

    @Test
    fun forcedUpdateCannotBeCancelledAndTheOptionalOnePromptsOncePerDay() {
        val v = Backend.server!!.state.seed.version
        // Clicks the first child of the dialog's content frame; the optional dialog closes on it,
        // the forced one does not.
        fun tapBesideTheCard(d: Dialog) = d.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0).performClick()
        try {
            v.version_code = 2
            v.forcible = true
            launch()
            assertTrue(newDialog(null))
            val forced = ShadowDialog.getLatestDialog()
            // The forced prompt is neither cancelable nor offers a cancel button.
            assertFalse(shadowOf(forced).isCancelable || texts(forced).contains("取消"))
            tapBesideTheCard(forced)
            assertTrue(forced.isShowing)
            v.forcible = false
            launch()
            assertTrue(newDialog(forced))
            val optional = ShadowDialog.getLatestDialog()
            assertTrue(shadowOf(optional).isCancelable && texts(optional).contains("取消"))
            tapBesideTheCard(optional)
            assertFalse(optional.isShowing)
            // setUp cleared updateTime only before this test, so a third launch the same day finds
            // it stored and shows no prompt within 2 s.
            val h = home(launch().get())
            assertTrue(Backend.waitFor { h.indexHome != null })
            assertFalse(newDialog(optional, 2))
        } finally {
            v.version_code = 1; v.forcible = false
        }
    }

    @Test
    fun aFailedDownloadStopsTheServiceAndNotifiesTheFailure() {
        // A download from this url fails, as the assertions below show.
        UpdateApkService.start(app, Backend.server!!.baseUrl + "files/0/spacebox.apk")
        var si: Intent
        do si = shadowOf(app).nextStartedService while (si.component!!.className != UpdateApkService::class.java.name)
        val service = Robolectric.buildService(UpdateApkService::class.java, si).create().startCommand(0, 1).get()
        assertTrue(Backend.waitFor { shadowOf(service).isStoppedBySelf })
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("下载失败", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // The failure notification's content intent is immutable.
        assertTrue(shadowOf(n.contentIntent).isImmutable)
        // A failed download opens no installer.
        assertNull(startedFor(Intent.ACTION_VIEW))
    }

    @Test
    fun customerServiceDialsTheCitysNumberInServiceHoursAndToastsOutside() {
        // The app's start asked for the location service; its answer (no permission here) still
        // fetches the service number of the configured city.
        var si: Intent
        do si = shadowOf(app).nextStartedService while (si.component!!.className != LocationService::class.java.name)
        Robolectric.buildService(LocationService::class.java, si).create().startCommand(0, 1)
        // The Beijing number, from the default configured city.
        assertTrue(Backend.waitFor { UserSession.serviceNumber == "010-62750000" })
        val a = launch().get()
        a.findViewById<View>(R.id.index_Img_Mine)!!.performClick()
        idle()
        val mine = a.supportFragmentManager.fragments.filterIsInstance<IndexMineFragment>().single()
        // At local hour 10 the tap dials the city's number; at hour 5 it only toasts the service
        // hours.
        atHour(10)
        mine.view!!.findViewById<View>(ResourceIds.Id.tv_contact_service)!!.performClick()
        val dial = startedFor(Intent.ACTION_DIAL)!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:010-62750000", dial.dataString)
        atHour(5)
        mine.view!!.findViewById<View>(ResourceIds.Id.tv_contact_service)!!.performClick()
        assertNull(startedFor(Intent.ACTION_DIAL))
        assertEquals("客服在线时间为: 晚上10:00-凌晨1:00哦~", ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(shadows = [FudanGeocoder::class])
    fun locationFixUpdatesConfigHomeAndServiceNumberThenStops() {
        // Granting the permission lets the location service use the last known fix set just below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val fix = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 31.29704; longitude = 121.50353; time = System.currentTimeMillis() }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix)
        val a = launch().get()
        var si: Intent
        do si = shadowOf(app).nextStartedService while (si.component!!.className != LocationService::class.java.name)
        val service = Robolectric.buildService(LocationService::class.java, si).create().startCommand(0, 1).get()
        // Both the Shanghai service number and the service stopping itself are awaited.
        assertTrue(Backend.waitFor { UserSession.serviceNumber == "021-65640000" && shadowOf(service).isStoppedBySelf })
        // The school name comes from the shadowed geocoder's thoroughfare and sub-thoroughfare,
        // the city and province from its locality and admin area.
        assertEquals(listOf("邯郸路220号", "上海市", "上海市"), listOf(CampusConfig.schoolName, CampusConfig.city, CampusConfig.province))
        assertEquals(121.50353, CampusConfig.coordinate.longitude, 1e-6)
        assertEquals("邯郸路220号", (header(a, ResourceIds.Id.btnPosition) as TextView).text.toString())
    }

    /** Reverse geocoding answers one Shanghai address. */
    @Implements(Geocoder::class)
    class FudanGeocoder {
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> = listOf(Address(Locale.CHINA).apply {
            adminArea = "上海市"; locality = "上海市"; thoroughfare = "邯郸路"; subThoroughfare = "220号"
            setAddressLine(0, "上海市杨浦区邯郸路220号")
        })

        companion object {
            // Reports the geocoder as present; Robolectric shadows a static method with a static
            // one, hence @JvmStatic.
            @JvmStatic
            @Implementation
            fun isPresent() = true
        }
    }
}
