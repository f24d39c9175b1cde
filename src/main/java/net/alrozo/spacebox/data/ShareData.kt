/*
 * Carries image URLs, introduction text and an optional user share code.
 */
package net.alrozo.spacebox.data

import java.util.ArrayList

data class ShareData (
        val img_urls: ArrayList<String>,
        val introduction: String,
        val user_share_code: String?
)
