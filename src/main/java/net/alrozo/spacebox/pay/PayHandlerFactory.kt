package net.alrozo.spacebox.pay

import android.app.Activity

/**
 * Chooses a handler by type string. "wx" gives WeChatPayHelper, "ali" gives AliPayHelper, and any
 * other value gives null.
 */
class PayHandlerFactory {

    companion object {
        fun create(activity: Activity, type:String): PayHandler? =
                when(type){
                    "wx"->WeChatPayHelper(activity)
                    "ali" ->AliPayHelper(activity)
                    else->null
                }
    }

}
