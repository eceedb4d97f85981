/*
 * Maps a JSON payment-order response through Gson. Each @SerializedName gives the JSON key for its
 * public field, and the data object is read into the nested DataDTO.
 */
package com.weldeto.namkwong.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 获取统一支付单
 */
public class PayOrderResult {

    /**
     * Typed Object, so Gson keeps whatever JSON appears: a string, a Double for numbers, a map for
     * objects, or null.
     */
    @SerializedName("acctCode")
    public Object acctCode;
    @SerializedName("bankCode")
    public String bankCode;
    /**
     * A missing or null businessType leaves the int at 0.
     */
    @SerializedName("businessType")
    public int businessType;
    @SerializedName("callMode")
    public String callMode;
    @SerializedName("data")
    public DataDTO data;
    @SerializedName("marketCode")
    public Object marketCode;
    @SerializedName("orderNo")
    public String orderNo;
    @SerializedName("payOrderId")
    public String payOrderId;


    public static class DataDTO {
        @SerializedName("platOrderId")
        public String platOrderId;
        @SerializedName("url")
        public String url;
    }
}
