package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

/**
 * Each property is named differently from its SerializedName string. When renaming a property, keep its
 * string unchanged.
 */
data class Credible(
        @SerializedName("advanced_fee")
        var advanceCost: Float,
        @SerializedName("delayed_fee")
        var delayCost: Float,
        @SerializedName("coupon_fee")
        var couponCost: Float,
        @SerializedName("room_fee")
        var roomCost: Float,
        @SerializedName("cleaning_fee")
        var cleanCost: Float,
        @SerializedName("total_amount")
        var totalCost: Float,
        @SerializedName("default_cleaning_fee")
        var defaultCleanCost: Float,
        @SerializedName("default_delayed_fee")
        var defaultDelayCost: Float)
