/*
 * Groups a text, image_url, room title and time, all held as strings.
 */
package net.alrozo.spacebox.data

data class Content(
        val text: String,
        val image_url: String,
        val room_title: String,
        val time: String
)
