/*
 * Groups a room's detail JSON into nested RoomInfo, Amenity, CommentInfo and AvailableTime
 * objects.
 */
package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * roomId has no annotation, so it reads the key roomId, not room_id as Room does.
 */
data class RoomDetail(
        var roomId: Int,
        var basic: RoomInfo,
        @SerializedName("neighborhoods")
        var nearlySchoolList: ArrayList<String>,
        var amenity: Amenity,
        @SerializedName("comments")
        var comment: CommentInfo,
        @SerializedName("time_share_available")
        var availableTime: AvailableTime,
        var favored: Boolean
)
