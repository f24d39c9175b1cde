/*
 * Input helpers: a format check for phone numbers and verification codes, and a countdown that
 * keeps a button disabled and relabelled while it runs.
 */
package net.alrozo.spacebox

import android.widget.TextView
import net.alrozo.spacebox.helper.CountdownListener
import net.alrozo.spacebox.helper.CountdownTimer

object InputUtils {

    /**
     * "phone" takes 11 digits starting with 1, "verificationCode" 4 to 6 digits. Any other type
     * fails.
     */
    fun validate(type: String, value: String?): Boolean {
        val pattern = when (type) {
            "phone" -> "^1\\d{10}$"
            "verificationCode" -> "^\\d{4,6}$"
            else -> return false
        }
        // A null value fails without matching. The pattern must cover the whole string, so a
        // 12-digit number starting with 1 fails.
        return value != null && Regex(pattern).matches(value)
    }

    /**
     * While the timer runs, button is disabled and shows tickFormat with the seconds left (e.g.
     * "%1\$s秒后重试"); at the end it is enabled again and shows finishText.
     */
    fun createCountdown(button: TextView, tickFormat: String, finishText: String): CountdownTimer =
            CountdownTimer(object : CountdownListener {
                override fun onTick(seconds: Int, millis: Long) {
                    button.isEnabled = false
                    // seconds is an Int passed to tickFormat, so a format whose first argument is
                    // %1$s or %1$d works either way.
                    button.text = String.format(tickFormat, seconds)
                }

                override fun onFinish() {
                    button.isEnabled = true
                    button.text = finishText
                }
            })
}
