package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

/**
 * 房间的支付参数
 */
data class RoomItemPayData(@SerializedName("reservation_no") var reservationNo:String,
                           @SerializedName("package") var wxPayData: WXPayData
)
