/*
 * Holds the parameters of a payment request as seventeen String fields, each with a plain getter
 * and setter. Values such as amount or orderDate are stored exactly as given, with no parsing,
 * rounding or validation. Field declarations are scattered among the accessors, but their order
 * has no effect. Seven field names match those in TokenBean, though neither class refers to the
 * other.
 */
package com.weldeto.namkwong.bean;

public class PayData {
    private String appCustID;
    private String areaCode;
    private String appID;
    private String merCert;
    /**
     * Amount is kept as text, so a value like "12.50" stays exactly that string and no arithmetic
     * is done on it here.
     */
    private String amount;
    private String curType;
    private String orderid;
    private String dse_locale;
    private String merAcct;
    private String merSignMsg;
    private String merURL;
    private String merID;
    private String orderDate;
    private String  goodsName;

    /**
     * tmerID is a separate field from merID; setting one leaves the other unchanged.
     */
    public String getTmerID() {
        return tmerID;
    }

    public void setTmerID(String tmerID) {
        this.tmerID = tmerID;
    }

    private String tmerID;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurType() {
        return curType;
    }

    public void setCurType(String curType) {
        this.curType = curType;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getAppCustID() {
        return appCustID;
    }

    public void setAppCustID(String appCustID) {
        this.appCustID = appCustID;
    }

    public String getDse_locale() {
        return dse_locale;
    }

    public void setDse_locale(String dse_locale) {
        this.dse_locale = dse_locale;
    }

    public String getMerAcct() {
        return merAcct;
    }

    public void setMerAcct(String merAcct) {
        this.merAcct = merAcct;
    }

    /**
     * token and openUrl share names with fields in TokenBean and, like every field here, start as
     * null.
     */
    private String token;
    private String openUrl;


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getMerSignMsg() {
        return merSignMsg;
    }

    public void setMerSignMsg(String merSignMsg) {
        this.merSignMsg = merSignMsg;
    }

    public String getMerURL() {
        return merURL;
    }

    public void setMerURL(String merURL) {
        this.merURL = merURL;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getMerCert() {
        return merCert;
    }

    public void setMerCert(String merCert) {
        this.merCert = merCert;
    }

    public String getMerID() {
        return merID;
    }

    public void setMerID(String merID) {
        this.merID = merID;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }
}
