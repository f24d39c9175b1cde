/*
 * Carries a comment's id, star rating, text content and list of image strings.
 */
package net.alrozo.spacebox.data

data class Comment(
        val comment_id: Int,
        val star: Int,
        val content: String,
        val images: ArrayList<String>
)
