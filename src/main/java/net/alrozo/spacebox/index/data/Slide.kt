package net.alrozo.spacebox.index.data

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName keys differ from the property names: "pic_url" and "url".
 */
data class Slide(
        @SerializedName("pic_url")
        var picUrl: String,
        @SerializedName("url")
        var pathUrl: String
)
