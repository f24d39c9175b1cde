/*
 * Holds a status flag, a message and the img string, all read-only.
 */
package net.alrozo.spacebox.data

data class ImagResponse(val status: Boolean, val msg: String, val img: String)
