/*
 * Holds the values returned by RemoteApi.queryIcbcToken inside BaseResponse: nine String fields
 * with plain accessors, plus a toString for display. Fields are declared partly before and partly
 * after the accessors, which changes nothing. No value is validated or converted.
 */
package com.weldeto.namkwong.bean;

public class TokenBean {

    private String appCustID;
  /**
   * channelID and pushType are read and written like the other fields but are left out of
   * toString.
   */
  private String channelID;
    private String pushType;







    public String getChannelID() {
        return channelID;
    }

    public void setChannelID(String channelID) {
        this.channelID = channelID;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getAppCustID() {
        return appCustID;
    }

    public void setAppCustID(String appCustID) {
        this.appCustID = appCustID;
    }

    private String appID;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getDse_locale() {
        return dse_locale;
    }

    public void setDse_locale(String dse_locale) {
        this.dse_locale = dse_locale;
    }

    public String getMerID() {
        return merID;
    }

    public void setMerID(String merID) {
        this.merID = merID;
    }

    public String getOpenUrl() {
        return openUrl;
    }

    public void setOpenUrl(String openUrl) {
        this.openUrl = openUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * These fields start as null like those above; placing them after the accessors is only
     * layout.
     */
    private String areaCode;
    private String dse_locale;
   private String merID;
    private String openUrl;
    private String token;

    /**
     * Lists seven of the nine fields, skipping channelID and pushType. Each value is wrapped in
     * single quotes, so a null token prints as token='null'.
     */
    @Override
    public String toString() {
        return "TokenBean{" +
                "appCustID='" + appCustID + '\'' +
                ", appID='" + appID + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", dse_locale='" + dse_locale + '\'' +
                ", merID='" + merID + '\'' +
                ", openUrl='" + openUrl + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
