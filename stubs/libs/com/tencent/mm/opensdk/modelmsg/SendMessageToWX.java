// Stands in for com.tencent.mm.opensdk.modelmsg.SendMessageToWX (WeChat OpenSDK; see openapi/WeChatStandIn).
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    /** Shares a message to a chat (WXSceneSession) or to Moments (WXSceneTimeline). */
    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;
        public static final int WXSceneFavorite = 2;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }
    }
}
