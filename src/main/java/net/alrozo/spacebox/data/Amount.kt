package net.alrozo.spacebox.data

/**
 * Snake_case names like should_refund are the keys; renaming changes the mapping.
 */
data class Amount(
        val room:Float,         //房间费用
        val total:Float,         //总费用
        val coupon:Float,       //优惠券费用
        val clean:Float,        //清洗费
        val advanced:Float,     //预收款
        val delayed:Float,      //逾期费
        val should_refund:Float //应退费
)
