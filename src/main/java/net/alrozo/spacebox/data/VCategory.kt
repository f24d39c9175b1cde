/*
 * Pairs a duration label with its price as a Float.
 */
package net.alrozo.spacebox.data

data class VCategory (
        val duration: String,
        val price: Float
)
