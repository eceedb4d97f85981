// Stand-in for the Alipay SDK (com.alipay.sdk.util.H5PayResultModel): the page to return to after
// an H5 payment, and its result code.
package com.alipay.sdk.util;

public class H5PayResultModel {
    private String returnUrl = "";
    private String resultCode = "";

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
