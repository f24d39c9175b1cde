/*
 * Calendar cell whose date and day number Gson maps from "date" and "day_no", with holiday, price,
 * weekday, validity, and availability plus price for three fixed hour slots, one on the next day.
 */
package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

class CellDate(
        @SerializedName("date") var dateStr: String,
        @SerializedName("day_no") var dateDay: String,
        var holiday: String,
        var price: Float,
        var weekday: Int,
        var valid: Boolean,
        // 时间价格
        var hour_19_20_available: Boolean,
        var hour_19_20_price: Float,
        var hour_20_21_available: Boolean,
        var hour_20_21_price: Float,
        var next_day_hour_11_12_available: Boolean,
        var next_day_hour_11_12_price: Float
)
