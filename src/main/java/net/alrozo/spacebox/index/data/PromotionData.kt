package net.alrozo.spacebox.index.data

import com.b.a.a.c_2

/**
 * Each property has a c_2 key unlike its name, e.g. available is "switch".
 */
data class PromotionData(
        @field:c_2(a = "redirect_url")
        var linkUrl: String,
        @field:c_2(a = "redirect_type")
        var urlType: Int,
        @field:c_2(a = "switch")
        var available: Boolean,
        @field:c_2(a = "poster_url")
        var imageUrl: String,
        @field:c_2(a = "login")
        var needLogin: Boolean
)
