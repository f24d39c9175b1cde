/*
 * Groups a basic profile, coupon count and notification count into one object.
 */
package net.alrozo.spacebox.data

data class UserData (val basic: UserBasic,
                     val coupons: UserCoupon,
                     val notification_count: Int)
