/*
 * A status flag plus promotion data, whose JSON keys equal the property names.
 */
package net.alrozo.spacebox.index.data

data class IndexHomePromotion(
        var status: Boolean,
        var data: PromotionData
)
