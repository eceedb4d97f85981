// Stand-in for the UePay SDK (com.uepay.sdk.UePayApi). The wallet app is not here:
// hasUePayInstalled() is false unless a test sets testInstalled; sendPayReq answers "02" (not
// paid: cancelled) unless a test also sets testPaid, which makes it "00" (paid).
package com.uepay.sdk;

import android.content.Context;

import com.uepay.sdk.api.PayRequest;

public class UePayApi {
    /** Test switch: the wallet app counts as installed. Default false. */
    public static boolean testInstalled = false;
    /** Test switch: the wallet app pays the order. Default false. */
    public static boolean testPaid = false;
    /** Test switch: the code of the unpaid answer. Default "02" (cancelled). */
    public static String testResultCode = "02";
    private final Context context;

    UePayApi(Context context) {
        this.context = context;
    }

    public boolean hasUePayInstalled() {
        return testInstalled;
    }

    public void sendPayReq(PayRequest request, UePayCallback callback) {
        if (testInstalled && testPaid) {
            callback.onResult("00", "支付成功");
        } else {
            callback.onResult(testResultCode, "用戶取消支付");
        }
    }
}
