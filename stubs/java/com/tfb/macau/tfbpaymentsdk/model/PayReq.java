// Stand-in for the TFB pay SDK (com.tfb.macau.tfbpaymentsdk.model.PayReq): the order to pay.
package com.tfb.macau.tfbpaymentsdk.model;

public class PayReq {
    private String prepayId;
    private String sign;

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
