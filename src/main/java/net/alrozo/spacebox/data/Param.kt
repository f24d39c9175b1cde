/*
 * Pairs a reservation number and a room id, either of which may be null.
 */
package net.alrozo.spacebox.data

data class Param(
    val reservation_no: String?,
    val room_id: Int?
)
