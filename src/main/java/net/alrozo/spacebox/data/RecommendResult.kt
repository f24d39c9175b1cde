package net.alrozo.spacebox.data

import com.b.a.a.c_2

/**
 * status defaults to false when a constructor call leaves it out.
 */
data class RecommendResult(@c_2(a = "rooms") var recommendList: ArrayList<Room>, var msg: String, var status: Boolean = false)
