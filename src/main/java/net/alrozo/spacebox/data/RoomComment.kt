/*
 * Holds one room comment read by Gson, with created_at, icon_url, membership, images and
 * offical_response mapped onto renamed properties.
 */
package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * star is an Int here, while Room.star is a Float.
 */
data class RoomComment(
        var content: String,
        @SerializedName("created_at")
        var createDate: String,
        @SerializedName("icon_url")
        var headImageUrl: String,
        var name: String,
        var star: Int,
        @SerializedName("membership")
        var memberShip: Boolean,
        @SerializedName("images")
        var imageList: ArrayList<String>,
        var anonymous: Boolean,
        @SerializedName("offical_response")
        var reply: String
)
