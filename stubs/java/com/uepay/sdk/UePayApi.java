// Stand-in for the UePay SDK (com.uepay.sdk.UePayApi). The wallet app is not here:
// hasUePayInstalled() is false, and sendPayReq answers "02" (not paid: cancelled).
package com.uepay.sdk;

import android.content.Context;

import com.uepay.sdk.api.PayRequest;

public class UePayApi {
    private final Context context;

    UePayApi(Context context) {
        this.context = context;
    }

    public boolean hasUePayInstalled() {
        return false;
    }

    public void sendPayReq(PayRequest request, UePayCallback callback) {
        callback.onResult("02", "用戶取消支付");
    }
}
