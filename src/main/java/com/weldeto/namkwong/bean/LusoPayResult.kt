/*
 * Gson model of a payment result: platform order id, response code and transaction status, each
 * null when missing.
 */
package com.weldeto.namkwong.bean

import com.google.gson.annotations.SerializedName

/**
platOrderId respCode transSta
 */
class LusoPayResult {
    @SerializedName("platOrderId")
    var platOrderId: String? = null

    @SerializedName("respCode")
    var respCode: String? = null

    @SerializedName("transSta")
    var transSta: String? = null
}
