package net.alrozo.spacebox.data

import com.b.a.a.c_2
import java.util.ArrayList

/**
 * Only roomList carries c_2, with "data"; the other fields have none.
 */
data class FavorData(@c_2(a = "data") var roomList: ArrayList<Room>, var count: Int,
                var next: Int, var status: Boolean)
