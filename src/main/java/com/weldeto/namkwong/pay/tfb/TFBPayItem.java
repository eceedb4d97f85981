/*
 * Starts a payment through the TFBPay SDK from a map holding prepayId and sign, and turns each
 * reject code from the SDK callback into a toast and a cancel call.
 */
package com.weldeto.namkwong.pay.tfb;

import com.weldeto.namkwong.util.KLog;
import com.weldeto.namkwong.util.ToastUtils;
import com.tfb.macau.tfbpaymentsdk.android.ISendPayCallBack;
import com.tfb.macau.tfbpaymentsdk.android.TFBPay;
import com.tfb.macau.tfbpaymentsdk.constant.RejectCode;
import com.tfb.macau.tfbpaymentsdk.model.PayReq;

import java.util.Map;

public class TFBPayItem {
    public interface OnCancelPayListener {
        void OnCancelPay();
    }

    public void sendPay(Map<String, String> payData, OnCancelPayListener OnCancelPay) {
        // Map.get gives null for a missing key, and such nulls go into the request unchanged.
        String prepayId = payData.get("prepayId");
        String sign = payData.get("sign");
        PayReq req = new PayReq();
        req.setPrepayId(prepayId);
        req.setSign(sign);
        ISendPayCallBack callBack = rejCode -> {
            // SUCCESS is only logged and no listener is told here.
            if (rejCode == RejectCode.SUCCESS) {
                KLog.i("TFBPayItem", "豐付寶喚起成功");
            }
            // The checks are separate ifs on one code, so at most one matches; each failure case
            // null-checks the listener before cancelling, and a code not listed here does nothing.
            if (rejCode == RejectCode.ERROR_NO_INIT) {
                ToastUtils.showLongSafe("豐付寶初始化失敗");
                if (OnCancelPay != null) {
                    OnCancelPay.OnCancelPay();
                }
            }
            if (rejCode == RejectCode.ERROR_VERSION_LOW) {
                ToastUtils.showLongSafe("手機當前安裝的豐付寶版本過低,請更新豐付寶至最新版本,再發起支付");
                if (OnCancelPay != null) {
                    OnCancelPay.OnCancelPay();
                }
            }
            if (rejCode == RejectCode.ERROR_NO_INSTALLATION) {
                ToastUtils.showLongSafe("手機當前安裝的豐付寶版本過低,請更新豐付寶至最新版本,再發起支付");
                if (OnCancelPay != null) {
                    OnCancelPay.OnCancelPay();
                }
            }
            if (rejCode == RejectCode.ERROR_ORDER_PARAMETER) {
                ToastUtils.showLongSafe("支付參數錯誤");
                if (OnCancelPay != null) {
                    OnCancelPay.OnCancelPay();
                }
            }

        };
        TFBPay tfbPay = TFBPay.getInstance();
        tfbPay.sendPay(req, callBack);

    }
}
