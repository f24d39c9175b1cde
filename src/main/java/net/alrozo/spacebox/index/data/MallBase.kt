/*
 * Holds one mall row's fields as Gson fills them. Every field except hasLine is nullable, so a key
 * missing from the JSON leaves null.
 */
package net.alrozo.spacebox.index.data

/**
 * A mall row: Product, GiftBag, or a section title that only has a name. The JSON keys are the
 * field names. hasLine (draw a divider above the row) is set by the screen, so Gson skips it.
 */
open class MallBase {
    var id: Int? = null
    var name: String? = null
    var imgUrl: String? = null
    var price: Float? = null
    /**
     * Member price; null when there is none.
     */
    var vipPrice: Float? = null
    @Transient
    var hasLine: Boolean = false
}
