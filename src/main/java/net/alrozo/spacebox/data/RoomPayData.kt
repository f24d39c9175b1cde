/*
 * Wraps a payment reply: status flag, reservation pay data and message.
 */
package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

data class RoomPayData(var status:Boolean,
                       @SerializedName("data") var payData: RoomItemPayData,
                       val msg:String)
