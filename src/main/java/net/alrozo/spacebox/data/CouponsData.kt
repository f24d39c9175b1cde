/*
 * Groups a status flag, a CouponData payload and an optional msg.
 */
package net.alrozo.spacebox.data

data class CouponsData(val status: Boolean, val data: CouponData, val msg: String?)
