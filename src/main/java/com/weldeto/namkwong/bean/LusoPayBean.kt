/*
 * Gson-mapped payment order: order and pay-order ids, business type, call mode, bank code, and a
 * nested DataDTO carrying the platform order id and a url. acctCode and marketCode are typed Any?,
 * so they hold whatever JSON type arrives; businessType stays 0 when absent.
 */
package com.weldeto.namkwong.bean

import com.google.gson.annotations.SerializedName

class LusoPayBean {
    @SerializedName("data")
    var data: DataDTO? = null

    @SerializedName("orderNo")
    var orderNo: String? = null

    @SerializedName("businessType")
    var businessType = 0

    @SerializedName("callMode")
    var callMode: String? = null

    @SerializedName("bankCode")
    var bankCode: String? = null

    @SerializedName("acctCode")
    var acctCode: Any? = null

    @SerializedName("marketCode")
    var marketCode: Any? = null

    @SerializedName("payOrderId")
    var payOrderId: String? = null

    class DataDTO {
        @SerializedName("platOrderId")
        var platOrderId: String? = null

        @SerializedName("url")
        var url: String? = null
    }
}
