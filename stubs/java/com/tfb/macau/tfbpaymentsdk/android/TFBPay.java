// Stand-in for the TFB pay SDK (com.tfb.macau.tfbpaymentsdk.android.TFBPay). The wallet app is not
// here: sendPay answers RejectCode.ERROR_NO_INSTALLATION and getPayResult has no result (null),
// unless a test sets testPaid: then sendPay answers SUCCESS and the next getPayResult returns a
// paid PayResp for that order.
package com.tfb.macau.tfbpaymentsdk.android;

import android.content.Context;

import com.tfb.macau.tfbpaymentsdk.constant.RejectCode;
import com.tfb.macau.tfbpaymentsdk.model.PayReq;
import com.tfb.macau.tfbpaymentsdk.model.PayResp;

public class TFBPay {
    /** Test switch: the wallet app takes the order and pays it. Default false. */
    public static boolean testPaid = false;
    /** Test switch: the reject code of the unpaid answer. Default ERROR_NO_INSTALLATION. */
    public static int testRejectCode = RejectCode.ERROR_NO_INSTALLATION;
    private static final TFBPay INSTANCE = new TFBPay();
    private PayResp result;

    public static TFBPay getInstance() {
        return INSTANCE;
    }

    public void sendPay(PayReq req, ISendPayCallBack callBack) {
        if (testPaid) {
            result = new PayResp(req.getPrepayId(), "0000", "支付成功");
            callBack.onResult(RejectCode.SUCCESS);
        } else {
            callBack.onResult(testRejectCode);
        }
    }

    /** The answer of the last order sent, once; null when there is none. */
    public PayResp getPayResult(Context context) {
        PayResp resp = result;
        result = null;
        return resp;
    }
}
