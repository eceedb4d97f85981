package com.weldeto.namkwong.bean;

/**
 * The BOC (SBOC) order inside a PayBean.
 */
public class BOCData {

    private String prepayId;
    private String paySign;

    public String getPrepayId() {
        return prepayId;
    }

    public String getPaySign() {
        return paySign;
    }
}
