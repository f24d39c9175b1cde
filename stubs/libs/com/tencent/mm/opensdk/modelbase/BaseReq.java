// Stands in for com.tencent.mm.opensdk.modelbase.BaseReq (WeChat OpenSDK; see openapi/WeChatStandIn).
package com.tencent.mm.opensdk.modelbase;

/** A request the app sends to WeChat. */
public abstract class BaseReq {

    public String transaction;
    public String openId;

    public abstract int getType();
}
