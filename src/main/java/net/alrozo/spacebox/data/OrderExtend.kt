/*
 * Advance and delay durations and amounts for an order; last_extension may be null.
 */
package net.alrozo.spacebox.data

import java.io.Serializable

data class OrderExtend(
    val advanced_duration: Float,
    val advanced_amount: Float,
    val delayed_duration: Float,
    val delayed_amount: Float,
    val last_extension: LastEx?
): Serializable
