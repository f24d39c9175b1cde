/*
 * Pairs a status string with OrderExtend values keyed by string.
 */
package net.alrozo.spacebox.data

data class OrderExtendResult(
    val status:String,
    val data:Map<String, OrderExtend>
)
