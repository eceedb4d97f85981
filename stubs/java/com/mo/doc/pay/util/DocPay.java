// Stand-in for the BOC Macau pay SDK (com.mo.doc.pay.util.DocPay). The bank app is not here: doPay
// answers onFailure {"_REJCODE":"999999"} (bank app not installed) and getPayResult has no result
// (""), unless a test sets testPaid: then doPay answers onSuccess and the next getPayResult returns
// {"OutTradeNo":"000000"} (paid).
package com.mo.doc.pay.util;

import android.content.Context;

import com.mo.doc.pay.callback.OnPayCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class DocPay {
    /** Test switch: the bank app takes and pays the order. Default false. */
    public static boolean testPaid = false;
    /** Test switch: the reject code of the unpaid answer. Default "999999" (bank app not installed). */
    public static String testRejCode = "999999";
    private static final DocPay INSTANCE = new DocPay();
    private String result = "";

    public static DocPay getInstance() {
        return INSTANCE;
    }

    public void doPay(JSONObject order, OnPayCallBack callBack) {
        try {
            if (testPaid) {
                result = new JSONObject().put("OutTradeNo", "000000").toString();
                callBack.onSuccess(new JSONObject().put("_REJCODE", "000000"));
            } else {
                callBack.onFailure(new JSONObject().put("_REJCODE", testRejCode));
            }
        } catch (JSONException e) {
            callBack.onFailure(e);
        }
    }

    /** The bank app's answer to the last order, once; "" when there is none. */
    public String getPayResult(Context context) {
        String r = result;
        result = "";
        return r;
    }
}
