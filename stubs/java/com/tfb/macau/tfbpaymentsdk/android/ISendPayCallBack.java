// Stand-in for the TFB pay SDK (com.tfb.macau.tfbpaymentsdk.android.ISendPayCallBack): answers
// sendPay with a RejectCode.
package com.tfb.macau.tfbpaymentsdk.android;

public interface ISendPayCallBack {
    void onResult(int rejCode);
}
