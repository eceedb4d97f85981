package com.weldeto.namkwong.pay;

/**
 * The page's Alipay order: {"alipay":"<signed order string>"} (parsed with fastjson).
 */
public class Alipay {

    private String alipay;

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }
}
