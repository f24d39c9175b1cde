/*
 * Holds two password strings, one for the apartment and one for the room.
 */
package net.alrozo.spacebox.data

data class Passwords(
    val apartment: String,
    val room: String
)
