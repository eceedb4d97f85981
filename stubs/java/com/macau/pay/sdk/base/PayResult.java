// Stand-in for the MPay OpenSDK (com.macau.pay.sdk.base.PayResult): resultStatus "9000" = paid,
// "6001" = the user cancelled.
package com.macau.pay.sdk.base;

public class PayResult {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public PayResult(String resultStatus, String result, String memo) {
        this.resultStatus = resultStatus;
        this.result = result;
        this.memo = memo;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "PayResult{resultStatus='" + resultStatus + "', result='" + result + "', memo='" + memo + "'}";
    }
}
