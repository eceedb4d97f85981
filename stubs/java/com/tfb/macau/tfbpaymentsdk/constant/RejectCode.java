// Stand-in for the TFB pay SDK (com.tfb.macau.tfbpaymentsdk.constant.RejectCode): sendPay answers.
package com.tfb.macau.tfbpaymentsdk.constant;

public final class RejectCode {
    /** The wallet app was opened with the order. */
    public static final int SUCCESS = 0;
    public static final int ERROR_NO_INIT = 1;
    public static final int ERROR_VERSION_LOW = 2;
    public static final int ERROR_NO_INSTALLATION = 3;
    public static final int ERROR_ORDER_PARAMETER = 4;

    private RejectCode() {
    }
}
