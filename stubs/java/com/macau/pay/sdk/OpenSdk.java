// Stand-in for the MPay OpenSDK (com.macau.pay.sdk.OpenSdk). The MPay app is not here: execute
// answers MPayInterfaces with resultStatus "6001" (cancelled), unless a test sets testPaid, which
// makes it "9000" (paid).
package com.macau.pay.sdk;

import android.app.Activity;

import com.macau.pay.sdk.base.PayResult;
import com.macau.pay.sdk.interfaces.OpenSdkInterfaces;

public class OpenSdk {
    /** Test switch: answer "9000" (paid) instead of "6001" (cancelled). Default false. */
    public static boolean testPaid = false;

    public static void execute(Activity activity, String payInfo, OpenSdkInterfaces callback) {
        if (testPaid) {
            callback.MPayInterfaces(new PayResult("9000", payInfo, "支付成功"));
        } else {
            callback.MPayInterfaces(new PayResult("6001", "", "用戶取消支付"));
        }
    }
}
