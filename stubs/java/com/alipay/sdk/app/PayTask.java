// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). The Alipay app/cashier is not here:
// payV2 answers resultStatus "6001" (user cancelled), and payInterceptorWithUrl takes over no URL
// (false), so an H5 checkout goes on in the web view.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks until the pay flow ends; call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用戶中途取消");
        return result;
    }

    /** Without the cashier no URL is taken over: the callback is never called. */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        return false;
    }
}
