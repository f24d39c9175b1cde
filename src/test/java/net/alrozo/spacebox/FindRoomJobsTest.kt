/*
 * Drives the room-finding screens end to end under Robolectric against the in-process Backend: a
 * click on the home header or a screen button is followed through the Intent it started, and the
 * next activity is built from that Intent so its extras arrive as they would in the app. setUp
 * starts Backend and presets home state, and tearDown puts CampusConfig back to the Beijing
 * defaults because several tests move the shared campus through the UI. Tests that change server
 * state (page size, online flags, clock, time zone) restore it in finally blocks so later tests
 * see the seeded data. Results that arrive from the server are awaited with Backend.waitFor
 * instead of being assumed after one looper pass.
 */
package net.alrozo.spacebox

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.congmingzufang.spacebox.R
import net.alrozo.spacebox.activity.*
import net.alrozo.spacebox.config.CampusConfig
import net.alrozo.spacebox.data.AvailableTime
import net.alrozo.spacebox.data.Coordinate
import net.alrozo.spacebox.data.DayAvailableTime
import net.alrozo.spacebox.data.SearchParam
import net.alrozo.spacebox.data.University
import net.alrozo.spacebox.event.ItemState
import net.alrozo.spacebox.event.UniversityEvent
import net.alrozo.spacebox.index.IndexActivity
import net.alrozo.spacebox.index.fragments.IndexHomeFragment
import net.alrozo.spacebox.user.UserSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.TimeZone

/** Change address, search results, filter, map, pick date. */
@RunWith(RobolectricTestRunner::class)
class FindRoomJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read on every use so it follows the server Backend.start made; the !! fails at once if none
     * is running.
     */
    private val server get() = Backend.server!!.state

    @Before
    fun setUp() {
        // Must run before any activity is built, since home() loads its feed from this backend.
        Backend.start()
        // Keeps first-launch behaviour of the home fragment out of these tests.
        IndexHomeFragment.setFirstLaunch(false)
        // Reset because some tests wait for the number to change to a city's; a value left by an
        // earlier test could satisfy that wait too early.
        UserSession.serviceNumber = "13000000000"
    }

    @After
    fun tearDown() {
        // CampusConfig is a shared object that the address tests rewrite through the app, so it is
        // restored here or the next test would start in another city.
        CampusConfig.apply {
            address = "海淀区颐和园路5号"; schoolName = "北京大学"; coordinate = Coordinate(116.31749, 39.998814)
            city = "北京市"; province = "北京市"; defaultReservationType = 1; updateWorldDate(null, null, null, null); choiceCity = ""; choiceProvince = ""
        }
    }

    /** The home screen, loaded from the server. */
    private fun home(): IndexActivity {
        // setup() runs the activity up to resumed; the wait then fails the test if the server's
        // feed never reaches the home fragment.
        val a = Robolectric.buildActivity(IndexActivity::class.java).setup().get()
        assertTrue(Backend.waitFor { homeOf(a).indexHome != null })
        return a
    }

    /**
     * single() throws when the fragment manager holds no home fragment or more than one.
     */
    private fun homeOf(a: IndexActivity) = a.supportFragmentManager.fragments.filterIsInstance<IndexHomeFragment>().single()

    /**
     * Header buttons live in the fragment's headerView, not in the activity layout; !! turns a
     * missing id into an immediate failure.
     */
    private fun header(a: IndexActivity, id: Int): View = homeOf(a).headerView.findViewById<View>(id)!!

    /**
     * Runs every task already queued on the main looper without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun started(cls: Class<*>): Intent {
        // Drains the started-activity queue, dropping Intents of other classes; once the queue is
        // empty the !! throws, so a click that navigated nowhere fails rather than loops forever.
        while (true) {
            val i = shadowOf(app).nextStartedActivity!!
            if (i.component?.className == cls.name) return i
        }
    }

    /** Opens the screen that the click on [v] navigated to. */
    private fun <T : android.app.Activity> open(v: View, cls: Class<T>): T {
        // The click only queues the Intent; building from that captured Intent hands its extras to
        // the new activity.
        v.performClick()
        return Robolectric.buildActivity(cls, started(cls)).setup().get()
    }

    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

    private fun <T : View> android.app.Activity.v(id: Int): T = findViewById<T>(id)!!

    /**
     * Pre-order walk, parent before children, so textView finds the first match in depth-first
     * order.
     */
    private fun all(v: View): List<View> = if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else listOf(v)

    /**
     * Matches the whole text exactly; first throws NoSuchElementException when nothing matches.
     */
    private fun textView(root: View, text: String) = all(root).filterIsInstance<TextView>().first { it.text.toString() == text }

    /** The child of [layout] that holds [text]. */
    private fun chip(layout: ViewGroup, text: String): View {
        var v: View = textView(layout, text)
        // Climbs from the matched text to the direct child of layout, which is the view the filter
        // selects and whose isSelected the tests read.
        while (v.parent !== layout) v = v.parent as View
        return v
    }

    /**
     * Every screen in this flow passes its search state under the "searchParam" extra.
     */
    private fun param(i: Intent) = i.getParcelableExtra<SearchParam>("searchParam")!!

    /**
     * One child of calendarLayout per offered time slot, in display order.
     */
    private fun rows(pick: PickDateActivity) = pick.v<ViewGroup>(R.id.calendarLayout).let { l -> (0 until l.childCount).map { l.getChildAt(it) } }

    private fun label(row: View) = row.v<TextView>(R.id.item_calendar_content_day).text.toString()

    @Test
    fun changeAddressOffersSchoolsCitiesAndSearchAndAPickUpdatesHomeAndHistory() {
        val a = home()
        val change = open(header(a, ResourceIds.Id.btnPosition), ChangeAddressActivity::class.java)
        assertEquals("当前位置：北京大学", change.v<TextView>(R.id.currentAddress).text.toString())
        val schools = change.v<ViewGroup>(R.id.recommendLayout)
        // The recommended schools come from the server for the current city, hence the wait.
        assertTrue(Backend.waitFor { Backend.texts(schools) == listOf("北京大学", "清华大学", "中国人民大学") })
        assertEquals(listOf("北京", "上海", "其他城市开发中"), Backend.texts(change.v(R.id.pickCityLayout)))
        // Choosing a city reloads the recommendations for it.
        textView(change.v(R.id.pickCityLayout), "上海").performClick()
        assertTrue(Backend.waitFor { Backend.texts(schools) == listOf("复旦大学", "同济大学", "上海交通大学") })
        // The search list filters as the text changes: "大学" matches the three Shanghai schools,
        // "同济" just one.
        change.v<EditText>(R.id.searchEditText).setText("大学")
        assertEquals(3, change.v<RecyclerView>(R.id.searchList).adapter!!.itemCount)
        change.v<EditText>(R.id.searchEditText).setText("同济")
        assertEquals(1, change.v<RecyclerView>(R.id.searchList).adapter!!.itemCount)

        // Picking a school finishes the screen and updates the home header directly, with no new
        // activity to build.
        textView(schools, "复旦大学").performClick()
        assertTrue(change.isFinishing)
        assertEquals("复旦大学", (header(a, ResourceIds.Id.btnPosition) as TextView).text.toString())
        // The service number follows the new city once the server answers.
        assertTrue(Backend.waitFor { UserSession.serviceNumber == "021-65640000" })
        header(a, ResourceIds.Id.btnReservation).performClick()
        // The next search carries the picked school, its city and address.
        val p = param(started(SearchResultActivity::class.java))
        assertEquals(listOf("复旦大学", "上海", "杨浦区邯郸路220号"), listOf(p.choiceName, p.choiceCity, p.choiceAddress))
        val again = open(header(a, ResourceIds.Id.btnPosition), ChangeAddressActivity::class.java)
        // The pick is recorded, so reopening shows it as the one recent address.
        assertEquals(listOf("复旦大学"), Backend.texts(again.v(R.id.recentAddressLayout)))
    }

    @Test
    fun searchResultsPageOnNextAndTheButtonsCarryTheParameters() {
        val size = server.settings.page_size
        // With a page size of 2 the three hourly rooms need a second page, which only a scroll
        // past the end requests.
        server.settings.page_size = 2
        try {
            val a = home()
            val search = open(header(a, ResourceIds.Id.btnReservation), SearchResultActivity::class.java)
            val list = search.v<RecyclerView>(R.id.searchList)
            val rooms = list.adapter as net.alrozo.spacebox.adapter.RoomListAdapter
            // Hourly rooms in Beijing: 101, 102 and 103, two to a page.
            assertTrue(Backend.waitFor { rooms.count == 2 })
            // Scrolls to the last item, lets the layout settle, then nudges 40 px further to
            // trigger the load of the next page.
            list.scrollToPosition(rooms.itemCount - 1)
            idle()
            list.smoothScrollBy(0, 40)
            assertTrue(Backend.waitFor { rooms.count == 3 })
            // Compared as a set because the order across the two pages is not asserted.
            assertEquals(setOf(101, 102, 103), rooms.data.map { it.roomId }.toSet())
            assertEquals(listOf("盒子电影房", "独立卫浴", "懒人沙发", "落地窗户"), Backend.texts(search.v(R.id.tagLayout)))

            // Each button passes on the current SearchParam: the default Beijing school, hourly
            // time type 1 and the configured city.
            search.v<View>(R.id.textAddress).performClick()
            assertEquals("北京大学", param(started(ChangeAddressActivity::class.java)).choiceName)
            search.v<View>(R.id.btnFilter).performClick()
            assertEquals(1, param(started(SearchFilterActivity::class.java)).timeType)
            search.v<View>(R.id.lookMapView).performClick()
            assertEquals("北京市", param(started(MapActivity::class.java)).choiceCity)
        } finally {
            // Restored in finally so a failure here does not shrink the pages of later tests.
            server.settings.page_size = size
        }
    }

    @Test
    fun searchTagsNarrowTheRoomsAndNoMatchShowsTheSuggestion() {
        val search = open(header(home(), ResourceIds.Id.btnReservation), SearchResultActivity::class.java)
        val rooms = search.v<RecyclerView>(R.id.searchList).adapter as net.alrozo.spacebox.adapter.RoomListAdapter
        assertTrue(Backend.waitFor { rooms.count == 3 })
        // One tag narrows the result to room 101.
        textView(search.v(R.id.tagLayout), "盒子电影房").performClick()
        assertTrue(Backend.waitFor { rooms.data.map { it.roomId } == listOf(101) })
        textView(search.v(R.id.tagLayout), "落地窗户").performClick()
        // A second tag leaves no exact match; the list then falls back to suggested rooms under a
        // header view, counting 4.
        assertTrue(Backend.waitFor { rooms.hasHeaderView() && rooms.count == 4 })
        assertTrue(Backend.texts(search.window.decorView).contains("没有找到符合条件的房间，为您推荐附近的房间"))
    }

    @Test
    fun filterNeedsATimeResetsAndPostsTheChosenFiltersToTheSearch() {
        val search = open(header(home(), ResourceIds.Id.btnReservation), SearchResultActivity::class.java)
        val rooms = search.v<RecyclerView>(R.id.searchList).adapter as net.alrozo.spacebox.adapter.RoomListAdapter
        assertTrue(Backend.waitFor { rooms.count == 3 })
        val filter = open(search.v(R.id.btnFilter), SearchFilterActivity::class.java)
        val features = filter.v<ViewGroup>(R.id.filterFeatureLayout)
        val schools = filter.v<ViewGroup>(R.id.filterSchoolLayout)
        // Both chip groups are filled from the server: six features and three schools.
        assertTrue(Backend.waitFor { features.childCount == 6 && schools.childCount == 3 })
        chip(features, "独立卫浴").performClick()
        filter.v<View>(R.id.filterHotelView).performClick()
        // Reset returns to hourly, clears the hotel choice and deselects every feature.
        filter.v<View>(R.id.resetView).performClick()
        assertTrue(filter.v<RadioButton>(R.id.filterHourView).isChecked)
        assertFalse(filter.v<RadioButton>(R.id.filterHotelView).isChecked || (0 until features.childCount).any { features.getChildAt(it).isSelected })

        filter.v<View>(R.id.filterNightView).performClick()
        // Night rent needs a chosen time, so OK only toasts and the screen stays open.
        filter.v<View>(R.id.okBtn).performClick()
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast())
        assertFalse(filter.isFinishing)
        val pick = open(filter.v(R.id.filterTimeView), PickDateActivity::class.java)
        assertTrue(Backend.waitFor { rows(pick).isNotEmpty() })
        val night = rows(pick)[0]
        // Picking a slot writes its label back into the filter's time view.
        night.performClick()
        assertEquals(label(night), filter.v<TextView>(R.id.filterTimeView).text.toString())
        chip(features, "独立卫浴").performClick()
        textView(schools, "北京大学").performClick()
        filter.v<View>(R.id.filterHotelView).performClick()
        filter.v<View>(R.id.filterAreaView).performClick()
        // With a time set, OK now finishes and the search reloads with the chosen filters.
        filter.v<View>(R.id.okBtn).performClick()
        assertTrue(filter.isFinishing)
        // Night, hotel, 独立卫浴, within reach of 北京大学: room 103 alone.
        assertTrue(Backend.waitFor { rooms.data.map { it.roomId } == listOf(103) })

        // Opened again, the filter carries the area ordering and shows it; then distance.
        val again = open(search.v(R.id.btnFilter), SearchFilterActivity::class.java)
        assertEquals("area", param(again.intent).ordering)
        assertTrue(again.v<View>(R.id.filterAreaView).isSelected)
        // Distance and area are one choice: selecting distance clears area, as the third opening
        // shows.
        again.v<View>(R.id.filterDistanceView).performClick()
        again.v<View>(R.id.okBtn).performClick()
        val third = open(search.v(R.id.btnFilter), SearchFilterActivity::class.java)
        assertEquals(listOf(true, false), listOf(third.v<View>(R.id.filterDistanceView).isSelected, third.v<View>(R.id.filterAreaView).isSelected))
    }

    @Test
    fun mapShowsOnePriceMarkerPerApartmentAndAMarkerTapScrollsTheList() {
        val room105 = server.rooms[105]!!
        // Room 105 is put online only for this test and taken off again in finally.
        room105.online = true
        try {
            val map = open(header(home(), ResourceIds.Id.imgBtnPosition), MapActivity::class.java)
            val mapView = map.v<MapView>(R.id.mapView)
            val list = map.v<RecyclerView>(R.id.mapList)
            // Hourly in Beijing: 101 and 105 share apartment 11, whose marker shows the cheaper
            // student price (25 for 105 against 32 for 101).
            assertTrue(Backend.waitFor { mapView.map.mapScreenMarkers.size == 3 })
            // Four rooms but three markers, since two rooms share an apartment.
            assertEquals(4, list.adapter!!.itemCount)
            assertTrue(mapView.map.mapScreenMarkers.map { it.snippet }.contains("均价¥25.0/晚"))
            // Each marker's object is a list position; the highest one starts beyond the last
            // visible row.
            val last = mapView.map.mapScreenMarkers.maxByOrNull { it.getObject() as Int }!!
            val index = last.getObject() as Int
            assertTrue((list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() < index)
            // Tapping that marker scrolls the list until its row is the last visible one.
            tap(mapView, last.position, last.icon.bitmap.height)
            idle()
            assertEquals(index, (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition())

            // Another school where nothing is found, not even a suggestion: no marker is left.
            val online = server.rooms.values.filter { it.online }
            try {
                // The flags are flipped while holding the server state's lock, so code locking the
                // same object sees them change together.
                synchronized(server) { online.forEach { it.online = false } }
                // Posts the same event an address pick would, moving the map to another city.
                EventBus.getDefault().post(UniversityEvent(University("复旦大学", 4, "上海", "上海", "杨浦区邯郸路220号", 121.50353, 31.29704), true, "上海市", "上海市"))
                // With no room and no suggestion, the list hides and every marker is cleared.
                assertTrue(Backend.waitFor { !list.isShown && mapView.map.mapScreenMarkers.isEmpty() })
            } finally {
                synchronized(server) { online.forEach { it.online = true } }
            }
        } finally {
            room105.online = false
        }

        // onlyLocate opens the map just to show a given point, with no search.
        val locate = Intent().putExtra("onlyLocate", true).putExtra("longitude", 116.3121).putExtra("latitude", 39.9992)
        val only = Robolectric.buildActivity(MapActivity::class.java, locate).setup().get()
        // Advances the clock 300 ms so delayed drawing on the map can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        val circle = only.v<MapView>(R.id.mapView).map.circles.single()
        // A single circle of radius 500 is drawn, centred on the given latitude and longitude.
        assertEquals(listOf(500.0, 39.9992, 116.3121), listOf(circle.radius, circle.center.latitude, circle.center.longitude))
    }

    /** A touch on the map where [point] is drawn (Web Mercator, as the map draws it). */
    private fun tap(mapView: MapView, point: LatLng, iconHeight: Int) {
        // The camera target is drawn at the centre of the view.
        val target = mapView.map.cameraTarget
        // World width in pixels at zoom 13 with 256-pixel tiles: 256 × 8192 = 2,097,152.
        val scale = 256 * Math.pow(2.0, 13.0)
        // Longitude scaled to 0..1 across the world; 116.31749 gives 296.31749 / 360 ≈ 0.823.
        fun x(p: LatLng) = (p.longitude + 180) / 360
        // Mercator y scaled to 0..1 from the top: 0.5 at the equator, smaller further north.
        fun y(p: LatLng) = Math.sin(Math.toRadians(p.latitude)).let { 0.5 - Math.log((1 + it) / (1 - it)) / (4 * Math.PI) }
        val px = (mapView.width / 2f + (x(point) - x(target)) * scale).toFloat()
        // The touch goes half the icon's height above the point, into the marker icon drawn there.
        val py = (mapView.height / 2f + (y(point) - y(target)) * scale - iconHeight / 2f).toFloat()
        val t = SystemClock.uptimeMillis()
        // A down and an up at the same spot 50 ms apart make a tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0))
    }

    @Test
    fun pickDateOffersSlotsAheadAndOnlyTheHomeTimeButtonSetsHomesTime() {
        // The device's clock (and the server's) at 17:30 today, in a zone of its own.
        val utc = LocalDateTime.now(ZoneOffset.UTC)
        // Offset minutes that put local time at 17:30 (1050 minutes): at 08:00 UTC, 1050 − 480 =
        // 570 gives +09:30; at 02:00 UTC, 930 exceeds 840 and becomes −510, −08:30, so offsets
        // stay between −10:00 and +14:00.
        val zone = ZoneOffset.ofTotalSeconds(Math.floorMod(1050 - utc.hour * 60 - utc.minute, 1440).let { if (it > 840) it - 1440 else it } * 60)
        val deviceZone = TimeZone.getDefault()
        val clock = server.clock
        TimeZone.setDefault(TimeZone.getTimeZone(zone))
        // The server's clock follows the same zone, so both sides agree on what is ahead.
        server.clock = { LocalDateTime.now(zone) }
        try {
            val a = home()
            val homeTime = (header(a, ResourceIds.Id.btnTime) as TextView).text.toString()
            // Picked for an order: the order takes the time, the home tab keeps its own.
            UserSession.userId = "10001"
            val detail = Robolectric.buildActivity(RoomDetailActivity::class.java, Intent().putExtra("roomId", 102).putExtra("reservationType", 0)).setup()
            // Waits until the buy button is selected before clicking it.
            assertTrue(Backend.waitFor { detail.get().v<View>(R.id.toBuyView).isSelected })
            detail.get().v<View>(R.id.toBuyView).performClick()
            val order = Robolectric.buildActivity(PlaceOrderActivity::class.java, started(PlaceOrderActivity::class.java)).setup()
            val forOrder = open(order.get().v(R.id.selectTimeTextView), PickDateActivity::class.java)
            assertTrue(Backend.waitFor { rows(forOrder).isNotEmpty() })
            val night = rows(forOrder)[0]
            night.performClick()
            // The order shows the same label, with "(" turned into a line break and ")" dropped.
            assertEquals(label(night).replace("(", "\n").replace(")", ""), order.get().v<TextView>(R.id.selectTimeTextView).text.toString())
            // A pick for an order leaves the home header's time unchanged.
            assertEquals(homeTime, (header(a, ResourceIds.Id.btnTime) as TextView).text.toString())
            order.destroy()
            detail.destroy()

            val pick = open(header(a, ResourceIds.Id.btnTime), PickDateActivity::class.java)
            // Without a room the server offers every day; hourly slots are two hours, on the hour,
            // between 12:00 and 24:00 of today and tomorrow, and today's from 18:00 on are ahead.
            assertTrue(Backend.waitFor { rows(pick).isNotEmpty() })
            // The "MM-dd" part of the ISO date, as the slot labels show it.
            val today = LocalDate.now(zone).toString().substring(5)
            val tomorrow = LocalDate.now(zone).plusDays(1).toString()
            // Two-hour slots start on every hour from 12:00 to 22:00, eleven a day; at 17:30 today
            // keeps 18:00 to 22:00, five, and with tomorrow's eleven that makes 16.
            assertEquals(listOf(16, "$today 18:00(至$today 20:00)"), listOf(rows(pick).size, label(rows(pick)[0])))
            // Rows 0–4 are today's, so row 5 is tomorrow's first slot at 12:00.
            val row = rows(pick)[5]
            assertEquals("${tomorrow.substring(5)} 12:00(至${tomorrow.substring(5)} 14:00)", label(row))
            row.performClick()
            assertTrue(pick.isFinishing)
            assertEquals(label(row), (header(a, ResourceIds.Id.btnTime) as TextView).text.toString())
            header(a, ResourceIds.Id.btnReservation).performClick()
            val p = param(started(SearchResultActivity::class.java))
            // The search gets the full start date with seconds and a duration of 2.0 hours.
            assertEquals(listOf("$tomorrow 12:00:00", "2.0"), listOf(p.startTime, p.duration.toString()))
        } finally {
            TimeZone.setDefault(deviceZone)
            server.clock = clock
        }
    }

    @Test
    fun pickDateForARoomSkipsAFullTodayAndPricesForTheStudent() {
        val clock = server.clock
        // At 23:40 today's free window, 12:00 to 18:00, is already past, so only tomorrow is
        // offered.
        server.clock = { LocalDate.now(server.zone).atTime(23, 40) }
        val subscriber = Picks()
        // Registered so the picked slot's ItemState event can be read; unregistered in finally so
        // it collects nothing in later tests.
        EventBus.getDefault().register(subscriber)
        try {
            UserSession.userId = "10001"
            // As the order screen opens it for room 101: its free windows from the room details.
            val intent = Intent(app, PickDateActivity::class.java).putExtra("roomId", 101).putExtra("reservationType", 1)
                    .putExtra("availableTime", AvailableTime(arrayListOf(), arrayListOf(DayAvailableTime("12:00", "18:00"))))
            val pick = Robolectric.buildActivity(PickDateActivity::class.java, intent).setup().get()
            // Tomorrow's window holds five two-hour slots, starting 12:00 to 16:00.
            assertTrue(Backend.waitFor { rows(pick).size == 5 })
            // The student price of room 101 is shown on each row.
            assertEquals("¥32.0", rows(pick)[0].v<TextView>(R.id.item_calendar_content_price).text.toString())
            // The last row is tomorrow's 16:00 to 18:00.
            rows(pick)[4].performClick()
            val e = subscriber.picked.single()
            val day = LocalDate.now(server.zone).plusDays(1)
            assertEquals(listOf("$day 16:00:00", "$day 18:00:00", "2.0", "32.0"),
                    listOf(e.startDate, e.endDate, e.duration.toString(), e.price.toString()))
        } finally {
            EventBus.getDefault().unregister(subscriber)
            server.clock = clock
        }
    }

    /**
     * EventBus subscriber that keeps every ItemState posted while registered, in arrival order.
     */
    class Picks {
        val picked = ArrayList<ItemState>()

        @Subscribe
        fun on(e: ItemState) {
            picked += e
        }
    }
}
