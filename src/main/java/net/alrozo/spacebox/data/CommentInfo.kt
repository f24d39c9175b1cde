/*
 * Gson fills avgStar from "avg_star" as a string and commentList from "data", alongside next.
 */
package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

data class CommentInfo(
        @SerializedName("avg_star") var avgStar: String,
        @SerializedName("data") var commentList: ArrayList<RoomComment>,
        var next: Int
)
