/*
 * Carries a count and a MallBase product, with fromCart defaulting to true, and treats two events
 * as equal only when all three values match.
 */
package net.alrozo.spacebox.event

import net.alrozo.spacebox.index.data.MallBase

class MallProductEvent(val count: Int, val mallProduct: MallBase, val fromCart: Boolean = true) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MallProductEvent) return false

        if (count != other.count) return false
        if (mallProduct != other.mallProduct) return false
        if (fromCart != other.fromCart) return false

        return true
    }

    /**
     * Folds in count, the product hash and fromCart as 1 or 0, each step times 31; e.g. count 2,
     * hash 5, true gives (2*31+5)*31+1 = 2078.
     */
    override fun hashCode(): Int {
        var result = count
        result = 31 * result + mallProduct.hashCode()
        result = 31 * result + (if (fromCart) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "MallProductEvent(count=$count, mallProduct=$mallProduct, fromCart=$fromCart)"
    }
}
