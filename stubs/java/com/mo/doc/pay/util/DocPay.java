// Stand-in for the BOC Macau pay SDK (com.mo.doc.pay.util.DocPay). The bank app is not here: doPay
// answers onFailure {"_REJCODE":"999999"} (bank app not installed) and getPayResult has no result
// ("").
package com.mo.doc.pay.util;

import android.content.Context;

import com.mo.doc.pay.callback.OnPayCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class DocPay {
    private static final DocPay INSTANCE = new DocPay();

    public static DocPay getInstance() {
        return INSTANCE;
    }

    public void doPay(JSONObject order, OnPayCallBack callBack) {
        try {
            callBack.onFailure(new JSONObject().put("_REJCODE", "999999"));
        } catch (JSONException e) {
            callBack.onFailure(e);
        }
    }

    /** The bank app's answer to the last order: none here. */
    public String getPayResult(Context context) {
        return "";
    }
}
