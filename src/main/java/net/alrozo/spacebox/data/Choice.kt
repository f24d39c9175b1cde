/*
 * Pairs a display name with a value and a mutable selected flag.
 */
package net.alrozo.spacebox.data

data class Choice(
        var name: String,
        var value: String,
        var selected: Boolean
)
