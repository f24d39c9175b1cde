/*
 * Holds one image string and one text string as an immutable value.
 */
package net.alrozo.spacebox.data

data class VipRight(val img: String, val text: String)
