// Stand-in for the WeChat SDK, old package (com.tencent.mm.sdk.modelpay.PayResp): the payment
// answer.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;
    public String extData;

    @Override
    public int getType() {
        return 5;
    }
}
