// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). The Alipay app/cashier is not here:
// payV2 answers resultStatus "6001" (user cancelled) unless a test sets testPaid, which makes it
// "9000" (paid). payInterceptorWithUrl takes over no URL (false) unless testPaid is set.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Test switch: answer "9000" (paid) instead of "6001" (cancelled). Default false. */
    public static boolean testPaid = false;
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks until the pay flow ends; call it off the main thread. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", testPaid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", testPaid ? "" : "用戶中途取消");
        return result;
    }

    /** With testPaid, an Alipay H5 checkout URL is taken over and paid; the callback gets its return_url. */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        if (!testPaid || !url.contains("alipay")) return false;
        H5PayResultModel model = new H5PayResultModel();
        model.setResultCode("9000");
        model.setReturnUrl(Uri.parse(url).getQueryParameter("return_url"));
        new Thread(() -> callback.onPayResult(model)).start();
        return true;
    }
}
