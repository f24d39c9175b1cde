/*
 * Holds one coupon's fields as immutable values. Only expired_tip, template_id, id, memo and
 * residual may be null; every other property has a non-null type.
 */
package net.alrozo.spacebox.data

/**
 * As a data class, equals, hashCode and copy cover all twenty-two constructor properties.
 */
data class CouponItem(val amount: Int, val condition: String, val coupon_remark: String,
                      val discount: Int, val display: String, val display_amount: String,
                      val display_type: String, val duration: Int, val effective_date: String,
                      val expired_at: String, val expired_tip: String?, val template_id: Int?,
                      val id: Int?, val memo: String?, val order_date: String,
                      val reason: String, val remark: String, val residual: Int?,
                      val situation: Int, val type: Int, val valid: Boolean, val owned: Boolean)
