package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

/**
 * reservationNo has no SerializedName key, unlike the other fields, and every field is a mutable var.
 */
data class WXPayData(
        @SerializedName("noncestr")
        var nonceStr: String,
        @SerializedName("package")
        var wxPackage: String,
        @SerializedName("partnerid")
        var partnerId: String,
        @SerializedName("prepayid")
        var prepayId: String,
        @SerializedName("sign")
        var sign: String,
        @SerializedName("timestamp")
        var timestamp: String,
        var reservationNo:String
)
