// Stands in for com.tencent.mm.opensdk.openapi.IWXAPI (WeChat OpenSDK; see WeChatStandIn).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /** Turns the Intent WeChat started the app's entry activity with into handler.onReq/onResp. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
