// Stand-in for the MPay OpenSDK (com.macau.pay.sdk.OpenSdk). The MPay app is not here: execute
// answers MPayInterfaces with resultStatus "6001" (cancelled).
package com.macau.pay.sdk;

import android.app.Activity;

import com.macau.pay.sdk.base.PayResult;
import com.macau.pay.sdk.interfaces.OpenSdkInterfaces;

public class OpenSdk {
    public static void execute(Activity activity, String payInfo, OpenSdkInterfaces callback) {
        callback.MPayInterfaces(new PayResult("6001", "", "用戶取消支付"));
    }
}
