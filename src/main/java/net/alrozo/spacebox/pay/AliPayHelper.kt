/*
 * Payment handler that PayHandlerFactory returns for the "ali" type.
 */
package net.alrozo.spacebox.pay

import android.app.Activity

class AliPayHelper(mActivity: Activity):PayHandler{
    override fun <T> pay(payData: T, payResultEvent: PayResultEvent) {

    }
}
