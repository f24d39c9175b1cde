/*
 * Holds a status flag and a message, plus a nullable Passwords value that may be absent.
 */
package net.alrozo.spacebox.data

data class DynamicPasswordData(val status: Boolean, val msg: String, val passwords: Passwords?)
