package net.alrozo.spacebox.data

import com.b.a.a.c_2

/**
 * copy() shares the same recommendRoomList instance rather than duplicating its rooms.
 */
data class RecommendRoomData(
        @c_2(a = "rooms") var recommendRoomList: ArrayList<Room>
)
