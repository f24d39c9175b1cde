/*
 * Builds the 选择时间 list. onCreate asks the server for the room calendar and hands each valid day to
 * addDay, which turns the day into one or more time ranges according to reservationType. addSlot
 * drops ranges that have already started and adds a row for each remaining one. minutes and at
 * convert between "HH:mm", minutes from midnight and full timestamps.
 */
package net.alrozo.spacebox.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.congmingzufang.spacebox.R
import kotlinx.android.synthetic.main.activity_pick_date.*
import net.alrozo.spacebox.BaseActivity
import net.alrozo.spacebox.api.ApiService
import net.alrozo.spacebox.data.AvailableTime
import net.alrozo.spacebox.data.CellDate
import net.alrozo.spacebox.data.DayAvailableTime
import net.alrozo.spacebox.data.PickDate
import net.alrozo.spacebox.event.ItemState
import net.alrozo.spacebox.user.UserSession
import net.alrozo.spacebox.wecashlibrary.net.api.ApiCallback
import net.alrozo.spacebox.wecashlibrary.net.api.ApiClient
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 选择时间: the days of the room calendar (v1/room/calendar), and for hourly bookings their free
 * two-hour slots, each only while its start is ahead. A choice is posted as an ItemState:
 * changeAppDate = the extra chageAppDate (the home tab's own time), duration in hours, price = the
 * day's price.
 */
class PickDateActivity : BaseActivity() {
    /**
     * 0 books a night, 1 books by the hour, and any other value books a full day; it is read once
     * from the Intent.
     */
    private var reservationType = 0
    /**
     * Free windows for today and tomorrow from the caller; when absent, addDay assumes 12:00 to
     * 24:00.
     */
    private var availableTime: AvailableTime? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_date)
        titleBar.setTitleText("选择时间")
        reservationType = intent.getIntExtra("reservationType", 0)
        availableTime = intent.getParcelableExtra("availableTime")
        val param = JSONObject().put("reservation_type", reservationType).put("user_id", UserSession.userId)
        val roomId = intent.getIntExtra("roomId", -1)
        // room_id is sent only when the caller passed a roomId of 0 or more.
        if (roomId > -1) param.put("room_id", roomId)
        ApiClient.getInstance().createService(ApiService::class.java)
                .getRoomCalendar(ApiClient.JsonBodies.createBody(param.toString()))
                .subscribe(this, object : ApiCallback<List<PickDate>>() {
                    override fun onSuccess(result: List<PickDate>) {
                        // index counts every day across all entries, valid or not, so the first
                        // returned day is index 0 even when it is skipped.
                        result.flatMap { it.days }.forEachIndexed { index, day -> if (day.valid) addDay(index, day) }
                    }

                    override fun onError(throwable: Throwable) {
                        throwable.printStackTrace()
                    }
                })
    }

    private fun addDay(index: Int, day: CellDate) {
        if (reservationType != 1) {
            // A night runs 21:00 to 11:00 the next day, a day 14:00 to 12:00.
            val (start, hours) = if (reservationType == 0) Pair(21 * 60, 14) else Pair(14 * 60, 22)
            addSlot(day, start, start + hours * 60)
            return
        }
        // Hourly slots are offered only for the first two days: index 0 uses today's windows and
        // index 1 tomorrow's.
        if (index > 1) return
        val free = (if (index == 0) availableTime?.today else availableTime?.tomorrow)
                ?: arrayListOf(DayAvailableTime("12:00", "24:00"))
        for (window in free) {
            var start = minutes(window.startTime)
            // Slots are two hours long and start every hour. The default 12:00 to 24:00 window
            // (720 to 1440 minutes) gives 11 slots, 12:00-14:00 through 22:00-24:00.
            while (start + 120 <= minutes(window.endTime)) {
                addSlot(day, start, start + 120)
                start += 60
            }
        }
    }

    private fun addSlot(day: CellDate, startMinute: Int, endMinute: Int) {
        val start = at(day.dateStr, startMinute)
        // A slot whose start has passed is not offered.
        if (start < SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())) return
        val end = at(day.dateStr, endMinute)
        // substring(5, 16) keeps "MM-dd HH:mm", so a night reads like "MM-dd 21:00(至MM-dd 11:00)".
        val label = "${start.substring(5, 16)}(至${end.substring(5, 16)})"
        val row = layoutInflater.inflate(R.layout.item_calendar_content, calendarLayout, false)
        row.findViewById<TextView>(R.id.item_calendar_content_day).text = label
        if (day.price > 0) row.findViewById<TextView>(R.id.item_calendar_content_price).text = getString(R.string.rmb_format, day.price.toString())
        row.findViewById<View>(R.id.item_calendar_content_layout).setOnClickListener {
            // Duration in hours from the minute span: 120 gives 2.0, and a night's 840 gives 14.0.
            val state = ItemState(intent.getBooleanExtra("chageAppDate", false), null, label, start, end, (endMinute - startMinute) / 60f)
            state.price = day.price
            EventBus.getDefault().post(state)
            finish()
        }
        calendarLayout.addView(row)
    }

    /**
     * "24:00" gives 1440 and "12:30" gives 750. The text must hold an hour and minutes split by a
     * colon, or toInt throws.
     */
    private fun minutes(time: String): Int = time.substringBefore(":").toInt() * 60 + time.substringAfter(":").toInt()

    /** "yyyy-MM-dd HH:mm:ss" of [minute] minutes after the start of [date] (yyyy-MM-dd). */
    private fun at(date: String, minute: Int): String {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        val calendar = Calendar.getInstance()
        // Calendar.add rolls over midnight, so 1440 minutes gives the next day at 00:00:00, and a
        // night's end of 2100 gives 11:00 the next day.
        calendar.time = format.parse("$date 00:00:00")
        calendar.add(Calendar.MINUTE, minute)
        return format.format(calendar.time)
    }
}
