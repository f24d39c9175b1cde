/*
 * Holds the day's daily, night and time-share rent times, mapped by Gson from the JSON keys shown.
 */
package net.alrozo.spacebox.index.data

import com.google.gson.annotations.SerializedName

data class CurrentDay(
        @SerializedName("dailyrent")
        var dailyRent: RentTime,
        @SerializedName("nightrent")
        var nightRent: RentTime,
        @SerializedName("timeshare")
        var timeShare: RentTime
)
