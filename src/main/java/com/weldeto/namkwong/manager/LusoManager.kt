/*
 * Connects an order JSON to the LusoPay SDK. The SDK is registered once, when the object is first
 * used. pay parses the order, starts payment by platform order id, and maps the SDK result code to
 * a success flag and a message for the callback.
 */
package com.weldeto.namkwong.manager

import android.support.v7.app.AppCompatActivity
import android.util.Log
import cn.com.xib.mf.lusopay.LusoPayManager
import com.weldeto.namkwong.bean.LusoPayBean
import com.weldeto.namkwong.bean.LusoPayResult
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.util.GsonUtils

object LusoManager {

    private val TAG = javaClass.simpleName

    init {
        LusoPayManager.getInstance().registerLusoPay(CustomApplication.sInstances,
            "YOUR_LUSOPAY_APP_ID");
        LusoPayManager.getInstance().setEnvironment(false);
    }

    /**
     * Returns false at once if the JSON fails to parse or bankCode is not LUSO. A true result only
     * means payment started; the outcome arrives later through call.
     */
    fun pay(activty: AppCompatActivity, json: String, call: (Boolean, String, LusoPayBean) -> Unit): Boolean {
        val bean = GsonUtils.jsonToBean(LusoPayBean::class.java, json) ?: return false
        if (bean.bankCode != "LUSO") return false
        Log.e(TAG, "pay: bean=${GsonUtils.beanToJson(bean)}")
        LusoPayManager.getInstance().payByOrder(activty, bean.data?.platOrderId) { result ->
            Log.e(TAG, "pay: result=$result")
            // Turning "=" into ":" is what lets the SDK result be parsed as JSON. A null result
            // becomes "", which parses to null and falls to the failure branch.
            val jsonResult = result?.replace("=", ":") ?: ""
            val payresult = GsonUtils.jsonToBean(LusoPayResult::class.java, jsonResult)
            // "0000" reports success and "1002" asks the user to install the bank app. Any other
            // code, including a null result, reports a generic failure.
            when (payresult?.respCode) {
                "1002" -> {
                    call(false, "請安裝安裝澳門國際銀行APP", bean)
                }
                "0000" -> {
                    call(true, "", bean)
                }
                else -> {
                    call(false, "支付失敗，請稍後再試", bean)
                }
            }
        }
        return true
    }

    /**
     * Empty body; calling it only forces the object's initializer, and so SDK registration, to
     * run.
     */
    fun init() {

    }
}
