/*
 * Holds a single OutTradeNo string, set and read through plain accessors.
 */
package com.weldeto.namkwong.bean;

public class SBOCResult {

    private String OutTradeNo;

    public String getOutTradeNo() {
        return OutTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        OutTradeNo = outTradeNo;
    }
}
