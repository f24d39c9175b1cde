// Stands in for com.tencent.mm.opensdk.modelmsg.WXWebpageObject (WeChat OpenSDK; see openapi/WeChatStandIn).
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }

    public WXWebpageObject(String url) {
        this.webpageUrl = url;
    }

    @Override
    public int type() {
        return TYPE_URL;
    }
}
