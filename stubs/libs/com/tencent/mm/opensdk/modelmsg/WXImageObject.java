// Stands in for com.tencent.mm.opensdk.modelmsg.WXImageObject (WeChat OpenSDK; see openapi/WeChatStandIn).
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

/** An image to share, kept as JPEG bytes. */
public class WXImageObject implements WXMediaMessage.IMediaObject {

    public byte[] imageData;

    public WXImageObject() {
    }

    public WXImageObject(Bitmap bitmap) {
        imageData = WXMediaMessage.jpeg(bitmap);
    }

    @Override
    public int type() {
        return TYPE_IMAGE;
    }
}
