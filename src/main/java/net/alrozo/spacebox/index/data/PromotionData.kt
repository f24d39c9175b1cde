package net.alrozo.spacebox.index.data

import com.google.gson.annotations.SerializedName

/**
 * Each property has a SerializedName key unlike its name, e.g. available is "switch".
 */
data class PromotionData(
        @SerializedName("redirect_url")
        var linkUrl: String,
        @SerializedName("redirect_type")
        var urlType: Int,
        @SerializedName("switch")
        var available: Boolean,
        @SerializedName("poster_url")
        var imageUrl: String,
        @SerializedName("login")
        var needLogin: Boolean
)
