package net.alrozo.spacebox.data

import com.b.a.a.c_2
import java.util.ArrayList

/**
 * copy() shares nearlySchoolList and the nested objects; changing them alters the original too.
 */
data class RoomDetail(
        var roomId: Int,
        var basic: RoomInfo,
        @c_2(a = "neighborhoods")
        var nearlySchoolList: ArrayList<String>,
        var amenity: Amenity,
        @c_2(a = "comments")
        var comment: CommentInfo,
        @c_2(a = "time_share_available")
        var availableTime: AvailableTime,
        var favored: Boolean
)
