/*
 * Pays through the UePay SDK: it checks that the wallet app is installed, parses the server JSON
 * into a PayBean and sends its PayRequest, routing the result code to the success or cancel
 * listener.
 */
package com.weldeto.namkwong.pay.uepay;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldeto.namkwong.bean.PayBean;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.util.KLog;
import com.weldeto.namkwong.util.ToastUtils;
import com.uepay.sdk.UePayApi;
import com.uepay.sdk.UePayFactory;
import com.uepay.sdk.api.PayRequest;

public class UePayItem {

    public interface OnPaySuccessListener {
        void OnPaySuccess();
    }

    public interface OnCancelPayListener {
        void OnCancelPay();
    }

    public void pay(String mpayResult, OnPaySuccessListener onPaySuccess, OnCancelPayListener OnCancelPay) {
        UePayApi api = UePayFactory.createApi(CustomApplication.getContext());
        // Without the app no request is made and the cancel listener is called at once; both
        // listeners are used without null checks, so callers must pass non-null ones.
        if (!api.hasUePayInstalled()) {
            ToastUtils.showShortSafe("您未安裝極易付電子錢包APP" );
            OnCancelPay.OnCancelPay();
            return;
        }

        try {
            Gson mgson = new Gson();
            // The TypeToken keeps the generic PayRequest type, which a plain class argument would
            // lose to erasure.
            PayBean<PayRequest> mPayBean = mgson.fromJson(mpayResult, new TypeToken<PayBean<PayRequest>>(){}.getType());

            PayRequest mPayRequest = mPayBean.getData();
            api.sendPayReq(mPayRequest, ((code, message) -> {
                // "00" reaches the success listener and "02" gets the cancelled toast; any other
                // code shows the message and code, and both non-success paths call the cancel
                // listener.
                if ("00".equals(code)) {
                    KLog.i("PAY_GET", "支付完成（" + message + "）");

                    onPaySuccess.OnPaySuccess();

                } else if ("02".equals(code)) {
                    KLog.i("PAY_GET", "取消支付(" + message + ")");
                    ToastUtils.showLongSafe("支付已取消" );
                    OnCancelPay.OnCancelPay();
                } else {
                    KLog.i("PAY_GET", "支付失敗(" + message + ")");
                    ToastUtils.showLongSafe("支付失敗，" + message + " Code:" + code);
                    OnCancelPay.OnCancelPay();
                }
            }));
        } catch (Exception e) {
            // A parse or send failure is only printed, so neither listener is called on this path.
            e.printStackTrace();
        }

    }
}
