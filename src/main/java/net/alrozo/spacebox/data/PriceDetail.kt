package net.alrozo.spacebox.data

import com.b.a.a.c_2

/**
 * Prices are Float and may carry binary rounding; discount and credible carry no c_2 annotation.
 */
data class PriceDetail(
        @c_2(a = "original_amount")
        var originalPrice: Float,
        @c_2(a = "current_amount")
        var currentPrice: Float,
        var discount: Float,
        @c_2(a = "next_day_hour_11_12_available")
        var canDelayed: Boolean,
        var credible: Credible)
