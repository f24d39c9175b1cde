/*
 * Gson model for the index home payload: recommended rooms, slides, the current day's rent times
 * and tags.
 */
package net.alrozo.spacebox.index.data

import com.google.gson.annotations.SerializedName
import net.alrozo.spacebox.data.Room

data class IndexHome(
        @SerializedName("rooms")
        var recommendRoomList: ArrayList<Room>,
        @SerializedName("slides")
        var slideList: ArrayList<Slide>,
        @SerializedName("time")
        var currentDay: CurrentDay,
        @SerializedName("tags")
        var tagList: ArrayList<Tag>
)
