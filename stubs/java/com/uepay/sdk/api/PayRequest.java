// Stand-in for the UePay SDK (com.uepay.sdk.api.PayRequest): the order the server signed, read
// from its JSON by Gson.
package com.uepay.sdk.api;

public class PayRequest {
    private String orderNo;
    private String amount;
    private String sign;

    public String getOrderNo() {
        return orderNo;
    }

    public String getAmount() {
        return amount;
    }

    public String getSign() {
        return sign;
    }

    @Override
    public String toString() {
        return "PayRequest{orderNo='" + orderNo + "', amount='" + amount + "'}";
    }
}
