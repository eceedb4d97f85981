// Stand-in for the BOC Macau pay SDK (com.mo.doc.pay.callback.OnPayCallBack): onFailure gets a
// JSONObject with "_REJCODE".
package com.mo.doc.pay.callback;

public interface OnPayCallBack {
    void onSuccess(Object o);

    void onFailure(Object o);
}
