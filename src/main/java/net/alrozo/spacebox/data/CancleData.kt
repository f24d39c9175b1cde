/*
 * Wraps a CData payload with a status flag and message string.
 */
package net.alrozo.spacebox.data

data class CancleData(
        val status:Boolean,
        val data: CData,
        val msg:String
)
