package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Only roomList carries SerializedName, with "data"; the other fields have none.
 */
data class FavorData(@SerializedName("data") var roomList: ArrayList<Room>, var count: Int,
                var next: Int, var status: Boolean)
