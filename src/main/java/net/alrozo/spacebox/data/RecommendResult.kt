/*
 * Wraps recommended rooms, read from the JSON key "rooms", with a message and a status flag.
 */
package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

data class RecommendResult(@SerializedName("rooms") var recommendList: ArrayList<Room>, var msg: String, var status: Boolean = false)
