// Stands in for com.tencent.mm.opensdk.modelpay.PayReq (WeChat OpenSDK; see openapi/WeChatStandIn).
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** A WeChat Pay order, as the merchant's server signed it; extData comes back unchanged in the PayResp. */
public class PayReq extends BaseReq {

    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String signType;
    public String extData;

    @Override
    public int getType() {
        return TYPE;
    }
}
