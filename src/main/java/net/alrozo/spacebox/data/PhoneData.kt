/*
 * Holds a phone number with its city and a boolean status flag.
 */
package net.alrozo.spacebox.data

data class PhoneData(val phone: String, val city: String, val status: Boolean)
