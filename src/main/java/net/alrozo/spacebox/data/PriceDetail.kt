package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

/**
 * Prices are Float and may carry binary rounding; discount and credible carry no SerializedName annotation.
 */
data class PriceDetail(
        @SerializedName("original_amount")
        var originalPrice: Float,
        @SerializedName("current_amount")
        var currentPrice: Float,
        var discount: Float,
        @SerializedName("next_day_hour_11_12_available")
        var canDelayed: Boolean,
        var credible: Credible)
