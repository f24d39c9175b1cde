package net.alrozo.spacebox.data

/**
 * Float cannot hold every decimal amount exactly.
 */
data class Coupon(
        // 优惠券id
        val coupon_id: Int,
        // 优惠券类型
        val type: Int,
        // 优惠金额
        val amount: Float,
        // 优惠券使用条件
        val situation: Int,
        // 优惠券有效时间
        val duration: Int,
        // 优惠券文字描述
        val display: String
)
