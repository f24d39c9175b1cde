/*
 * Holds a pay response; Gson reads its JSON "data" field into wxPayData.
 */
package net.alrozo.spacebox.data

import com.google.gson.annotations.SerializedName

data class MallPayData(var status: Boolean,

                      @SerializedName("data")
                      var wxPayData: WXPayData,

                      var msg: String)
