// Stands in for com.tencent.mm.opensdk.modelmsg.WXTextObject (WeChat OpenSDK; see openapi/WeChatStandIn).
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;

    public WXTextObject() {
    }

    public WXTextObject(String text) {
        this.text = text;
    }

    @Override
    public int type() {
        return TYPE_TEXT;
    }
}
