// Stands in for the WeChat app behind com.tencent.mm.opensdk's IWXAPI. The real SDK is served but only
// fails without the WeChat app, and WeChat Pay is a billing service, so this plays the app instead.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the WeChat app, installed and registered.
 * <ul>
 * <li>Pay (PayReq) answers UNPAID: a PayResp with errCode -2 (cancelled), the request's prepayId and
 * extData, delivered as WeChat delivers it: by starting the app's {@code <package>.wxapi.WXPayEntryActivity}
 * with extras that {@link #handleIntent} turns into {@code handler.onResp(resp)}.</li>
 * <li>Only a test may set {@link #answerPaid}: then the answer is errCode 0, and first, as WeChat Pay's
 * server would, it POSTs {"prepayid": "..."} to {@code <spacebox.api.url>wxpay/notify} (system property;
 * skipped when unset) on a background thread and waits for it, so the app's reload sees the payment.</li>
 * <li>Share (SendMessageToWX.Req) is accepted and kept in {@link #shared}.</li>
 * </ul>
 */
public class WeChatStandIn implements IWXAPI {

    /** Test switch: WeChat Pay answers paid. Never set by app code. */
    public static volatile boolean answerPaid = false;
    /** Every pay request the app sent, oldest first. */
    public static final List<PayReq> payRequests = new CopyOnWriteArrayList<>();
    /** Every share request the app sent, oldest first. */
    public static final List<SendMessageToWX.Req> shared = new CopyOnWriteArrayList<>();

    private static final String TAG = "WeChatStandIn";
    private final Context context;

    WeChatStandIn(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Back to the defaults: unpaid, nothing recorded. */
    public static void reset() {
        answerPaid = false;
        payRequests.clear();
        shared.clear();
    }

    @Override
    public boolean registerApp(String appId) {
        // Always true here, and appId is unused; the SDK registers with the installed WeChat app
        // and returns false when it cannot.
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true here, whether WeChat is on the device or not; the SDK checks for the
        // installed WeChat app.
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req instanceof SendMessageToWX.Req) {
            shared.add((SendMessageToWX.Req) req);
            return true;
        }
        // Any other request type gives false and is not recorded; no checkArgs validation runs on
        // pay or share requests, while the SDK's sendReq refuses requests that fail it.
        if (!(req instanceof PayReq)) return false;
        PayReq pay = (PayReq) req;
        payRequests.add(pay);
        boolean paid = answerPaid;
        if (paid) notifyMerchant(pay.prepayId);
        PayResp resp = new PayResp();
        resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.transaction = pay.transaction;
        resp.prepayId = pay.prepayId;
        resp.extData = pay.extData;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent()
                .setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtras(extras);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || intent.getExtras() == null) return false;
        Bundle extras = intent.getExtras();
        // Only pay responses are handled; the SDK's handleIntent dispatches every command type,
        // passing requests to onReq, while here anything else gives false.
        if (extras.getInt("_wxapi_command_type", 0) != PayReq.TYPE) return false;
        PayResp resp = new PayResp();
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }

    /** WeChat Pay's server-to-merchant notification, on a background thread, waited for (10 s at most). */
    private static void notifyMerchant(final String prepayId) {
        final String base = System.getProperty("spacebox.api.url");
        if (base == null || base.isEmpty()) return;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    String url = (base.endsWith("/") ? base : base + "/") + "wxpay/notify";
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    byte[] body = new JSONObject().put("prepayid", prepayId).toString().getBytes("UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                    Log.d(TAG, "wxpay/notify answered " + connection.getResponseCode());
                } catch (Exception e) {
                    Log.w(TAG, "wxpay/notify failed", e);
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }, "wxpay-notify");
        thread.start();
        try {
            thread.join(10000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
