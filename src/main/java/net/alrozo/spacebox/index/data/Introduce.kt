package net.alrozo.spacebox.index.data

import com.google.gson.annotations.SerializedName

/**
 * Both fields are non-null Strings, keyed by SerializedName as "img" and "text".
 */
data class Introduce(
        @SerializedName("img")
        var imageUrl: String,
        @SerializedName("text")
        var content: String
)
