/*
 * Receives WeChat's answer to a payment and reposts it on the EventBus. onCreate and onNewIntent
 * both hand the Intent to handle, and api.handleIntent then calls back onResp on this activity.
 * onResp reads the PayResp's extData back into a PayResultEvent, posts it and finishes. api is
 * created in onCreate before handle first runs, and onNewIntent reuses it.
 */
package com.congmingzufang.spacebox.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import net.alrozo.spacebox.pay.PayResultEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * The activity WeChat starts with its answer to a payment (WeChat requires it at
 * `<app package>.wxapi.WXPayEntryActivity`). It turns the answer into the PayResultEvent that the
 * paying screen sent along in extData (WeChatPayHelper): paid gives the extData's resultType and
 * reservationNo; failed or cancelled gives resultType -1 with that reservationNo (read by
 * IndexOrderFragment to cancel a pending extension). It shows nothing and finishes at once.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored Intent, so getIntent returns the newest answer rather than the one
        // that first started this instance.
        setIntent(intent)
        handle(intent)
    }

    private fun handle(intent: Intent?) {
        // An Intent that carries no WeChat answer leaves nothing to report.
        if (!api.handleIntent(intent, this)) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp is PayResp) {
            val sent = parseExtData(resp.extData)
            // Only ERR_OK keeps the resultType that was sent. Any other code, such as a user
            // cancel, becomes -1, and reservationNo is still passed on.
            val resultType = if (resp.errCode == BaseResp.ErrCode.ERR_OK) sent.resultType else -1
            EventBus.getDefault().post(PayResultEvent(resultType, sent.reservationNo))
        }
        // Finishes for every answer, including ones that are not payments, so the activity never
        // stays open.
        finish()
    }

    /** extData is PayResultEvent.toString(): {"resultType":n,"reservationNo":"…"}, reservationNo left out when null. */
    private fun parseExtData(extData: String?): PayResultEvent {
        return try {
            // A null extData becomes an empty string, which JSONObject rejects, so it lands in the
            // catch and gives (-1, null).
            val json = JSONObject(extData ?: "")
            PayResultEvent(json.optInt("resultType", -1),
                    if (json.has("reservationNo") && !json.isNull("reservationNo")) json.getString("reservationNo") else null)
        } catch (e: Exception) {
            PayResultEvent(-1, null)
        }
    }
}
