package net.alrozo.spacebox.data

// 优惠信息数据
data class CouponData(
        val gift: ArrayList<String>?,
        val item_list: ArrayList<CouponItem>
)
