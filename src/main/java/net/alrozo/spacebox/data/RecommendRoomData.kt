/*
 * Carries only a list of recommended rooms, mapped from the JSON key "rooms".
 */
package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

data class RecommendRoomData(
        @SerializedName("rooms") var recommendRoomList: ArrayList<Room>
)
