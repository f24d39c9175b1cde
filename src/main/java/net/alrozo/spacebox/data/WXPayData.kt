package net.alrozo.spacebox.data

import com.b.a.a.c_2

/**
 * reservationNo has no c_2 key, unlike the other fields, and every field is a mutable var.
 */
data class WXPayData(
        @c_2(a = "noncestr")
        var nonceStr: String,
        @c_2(a = "package")
        var wxPackage: String,
        @c_2(a = "partnerid")
        var partnerId: String,
        @c_2(a = "prepayid")
        var prepayId: String,
        @c_2(a = "sign")
        var sign: String,
        @c_2(a = "timestamp")
        var timestamp: String,
        var reservationNo:String
)
