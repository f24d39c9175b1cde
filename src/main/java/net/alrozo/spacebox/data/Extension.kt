/*
 * Groups three Float fees: room fee, advance fee and delay fee.
 */
package net.alrozo.spacebox.data

data class Extension(val room_fee: Float, val advance_fee: Float, val delay_fee: Float)
