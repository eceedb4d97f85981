// Stand-in for the UePay SDK (com.uepay.sdk): the payment answer; code "00" = paid, "02" = the user
// cancelled, others = failed.
package com.uepay.sdk;

public interface UePayCallback {
    void onResult(String code, String message);
}
