package net.alrozo.spacebox.data

import com.b.a.a.c_2

/**
 * copy() is shallow, so copies share commentList, which holds RoomComment rather than Comment.
 */
data class CommentInfo(
        @field:c_2(a = "avg_star") var avgStar: String,
        @field:c_2(a = "data") var commentList: ArrayList<RoomComment>,
        var next: Int
)
