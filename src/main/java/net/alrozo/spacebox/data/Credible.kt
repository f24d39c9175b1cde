package net.alrozo.spacebox.data

import com.b.a.a.c_2

/**
 * Each property is named differently from its c_2 string. When renaming a property, keep its
 * string unchanged.
 */
data class Credible(
        @field:c_2(a = "advanced_fee")
        var advanceCost: Float,
        @field:c_2(a = "delayed_fee")
        var delayCost: Float,
        @field:c_2(a = "coupon_fee")
        var couponCost: Float,
        @field:c_2(a = "room_fee")
        var roomCost: Float,
        @field:c_2(a = "cleaning_fee")
        var cleanCost: Float,
        @field:c_2(a = "total_amount")
        var totalCost: Float,
        @field:c_2(a = "default_cleaning_fee")
        var defaultCleanCost: Float,
        @field:c_2(a = "default_delayed_fee")
        var defaultDelayCost: Float)
