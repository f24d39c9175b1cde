/*
 * Builds a WeChat PayReq from WXPayData and sends it through the WeChat open SDK. The SDK API is
 * created and the app is registered once, in the constructor.
 */
package net.alrozo.spacebox.pay

import android.app.Activity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import net.alrozo.spacebox.data.WXPayData

class WeChatPayHelper(activity: Activity) : PayHandler {

    private var api: IWXAPI
    private var activity: Activity

    init {
        // The API is built from the application object, not from the activity itself.
        api = WXAPIFactory.createWXAPI(activity.application,null)
        this.activity = activity;
        api.registerApp("YOUR_WECHAT_APP_ID")
    }

    override fun <T> pay(payData: T, payResultEvent: PayResultEvent) {
        // Payloads of any other type do nothing and produce no result.
        if (payData is WXPayData) {
            val request = PayReq()
            request.apply {
                appId = "YOUR_WECHAT_APP_ID"
                partnerId = payData.partnerId
                prepayId = payData.prepayId
                packageValue = payData.wxPackage
                nonceStr = payData.nonceStr
                timeStamp = payData.timestamp
                sign = payData.sign
                // The result event goes along as its JSON string in extData.
                extData = payResultEvent.toString()
            }
            api.sendReq(request)
        }
    }

}
