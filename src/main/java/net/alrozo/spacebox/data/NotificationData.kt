/*
 * Wraps an NData payload with a status flag and a message that may be null.
 */
package net.alrozo.spacebox.data

data class NotificationData(val status:Boolean, val data: NData, val msg: String?)
