/*
 * Carries a status flag and message alongside a WXPayData payload.
 */
package net.alrozo.spacebox.data

data class PayDepositData(
    val status: Boolean,
    val msg: String,
    val data:WXPayData
)
