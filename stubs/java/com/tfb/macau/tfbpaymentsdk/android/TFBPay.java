// Stand-in for the TFB pay SDK (com.tfb.macau.tfbpaymentsdk.android.TFBPay). The wallet app is not
// here: sendPay answers RejectCode.ERROR_NO_INSTALLATION and getPayResult has no result (null).
package com.tfb.macau.tfbpaymentsdk.android;

import android.content.Context;

import com.tfb.macau.tfbpaymentsdk.constant.RejectCode;
import com.tfb.macau.tfbpaymentsdk.model.PayReq;
import com.tfb.macau.tfbpaymentsdk.model.PayResp;

public class TFBPay {
    private static final TFBPay INSTANCE = new TFBPay();

    public static TFBPay getInstance() {
        return INSTANCE;
    }

    public void sendPay(PayReq req, ISendPayCallBack callBack) {
        callBack.onResult(RejectCode.ERROR_NO_INSTALLATION);
    }

    /** The answer of the last order sent: none here. */
    public PayResp getPayResult(Context context) {
        return null;
    }
}
