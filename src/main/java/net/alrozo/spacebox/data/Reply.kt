/*
 * Describes one reply with its target page, content, checked flag, category and creation time;
 * param and tt may be null.
 */
package net.alrozo.spacebox.data

data class Reply(val id: Int, val page_to: String, val param: Param?, val content: Content, val checked: Boolean, val category: Int,
                 val created_at: String, val tt: Int?)
