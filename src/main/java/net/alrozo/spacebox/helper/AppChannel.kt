/*
 * Groups app-wide helpers in a companion object: a price-unit label chosen by reservation type and
 * category, a customer-service call gated by the current hour, and the channel name.
 * resolveChannel caches the channel in memory. It looks first in SPHelper preferences under
 * "appChannel", then calls com.c.a.a.g.a, and writes a non-empty result from that call back to
 * preferences.
 */
package net.alrozo.spacebox.helper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import net.alrozo.spacebox.user.UserSession
import java.util.Calendar

class AppChannel {

    companion object AppUtils {

        private var channel: String? = null

        /**
         * reservationType 0, 1 and 2 pick the per-unit suffix, and a nonzero category picks the
         * "起" variant. Any other reservationType returns null.
         */
        fun timeSlotLabel(reservationType: Int, category: Int): String? {
            var str: String? = null
            // Example: timeSlotLabel(2, 5) returns "/天起", while timeSlotLabel(3, 0) matches no
            // branch and returns null.
            when (reservationType) {
                0 -> str = if (category == 0)
                    "/晚"
                else
                    "/晚起"
                1 -> str = if (category == 0)
                    "/时"
                else
                    "/时起"
                2 -> str = if (category == 0)
                    "/天"
                else
                    "/天起"
            }
            return str
        }

        fun callService(activity: Activity) {
            val calendar = Calendar.getInstance()
            val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
            // Dials for hours 0–1 and 9–23 of the device clock; hours 2 through 8 show the Toast
            // instead.
            if (2 > currentHour || 8 < currentHour) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + UserSession.serviceNumber))
                activity.startActivity(intent)
            } else {
                Toast.makeText(activity, "客服在线时间为: 晚上10:00-凌晨1:00哦~", Toast.LENGTH_LONG).show()
            }
        }

        fun resolveChannel(context: Context): String {
            if (TextUtils.isEmpty(channel)) {
                channel = SPHelper.obtain(context).get("appChannel", "")
                if (!TextUtils.isEmpty(channel)) {
                    return channel!!
                }
                channel = com.c.a.a.g.a(context)
                if (TextUtils.isEmpty(channel)) {
                    // This fallback is neither cached nor stored, so the next call tries both
                    // sources again.
                    return "spacebox"
                }
                SPHelper.obtain(context).put("appChannel", channel)
                return channel!!
            }
            return channel!!
        }
    }
}
