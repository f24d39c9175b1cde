/*
 * Carries a coupon id with its display text; two events are equal only when both values match.
 */
package net.alrozo.spacebox.event

class OrderCouponsEvent(val couponId:Int,val showContent:String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderCouponsEvent) return false

        if (couponId != other.couponId) return false
        if (showContent != other.showContent) return false

        return true
    }

    /**
     * Gives 31 * couponId + showContent.hashCode(), so events equal under equals share one hash.
     */
    override fun hashCode(): Int {
        var result = couponId
        result = 31 * result + showContent.hashCode()
        return result
    }

    override fun toString(): String {
        return "OrderCouponsEvent(couponId=$couponId, showContent=$showContent)"
    }


}
