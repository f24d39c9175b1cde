package net.alrozo.spacebox.data

import com.b.a.a.c_2
import java.util.ArrayList

/**
 * copy() is shallow: imageList stays the same ArrayList, so editing it changes every copy.
 */
data class RoomComment(
        var content: String,
        @c_2(a = "created_at")
        var createDate: String,
        @c_2(a = "icon_url")
        var headImageUrl: String,
        var name: String,
        var star: Int,
        @c_2(a = "membership")
        var memberShip: Boolean,
        @c_2(a = "images")
        var imageList: ArrayList<String>,
        var anonymous: Boolean,
        @c_2(a = "offical_response")
        var reply: String
)
