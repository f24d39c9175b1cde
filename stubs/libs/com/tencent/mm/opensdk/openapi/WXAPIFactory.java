// Stands in for com.tencent.mm.opensdk.openapi.WXAPIFactory (WeChat OpenSDK; see WeChatStandIn).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WeChatStandIn(context, appId);
    }

    /**
     * checkSignature is ignored here, as is appId; in the SDK, checkSignature makes the API verify
     * the installed WeChat app's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WeChatStandIn(context, appId);
    }
}
