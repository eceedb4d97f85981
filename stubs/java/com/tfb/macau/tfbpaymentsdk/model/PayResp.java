// Stand-in for the TFB pay SDK (com.tfb.macau.tfbpaymentsdk.model.PayResp): the wallet app's
// answer to one order.
package com.tfb.macau.tfbpaymentsdk.model;

public class PayResp {
    private final String prepayId;
    private final String resultCode;
    private final String resultMsg;

    public PayResp(String prepayId, String resultCode, String resultMsg) {
        this.prepayId = prepayId;
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    @Override
    public String toString() {
        return "PayResp{prepayId='" + prepayId + "', resultCode='" + resultCode + "', resultMsg='" + resultMsg + "'}";
    }
}
