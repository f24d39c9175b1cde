/*
 * Wraps a single count of coupons held by the user.
 */
package net.alrozo.spacebox.data

data class UserCoupon (val count: Int)
