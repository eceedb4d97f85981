/*
 * Static entry points for aggregated payment: every method, public or private, passes its
 * arguments plus a fixed integer to one native bridge method, so no payment logic is written in
 * Java here. pay, payNowCode and setPayReCode are the public surface, while firstRequest,
 * parseInfo and toRequest are private and not called by any Java code in this class.
 */
package com.icbc.pay.function.aggregated;

import android.app.Activity;

import com.bangcle.andJni.JniLib1638760002;
import com.icbc.pay.function.aggregated.bean.AggregatedInfo;

import org.json.JSONObject;

/**
 * =====================================================================<br>
 * <p>
 * 功能描述: 聚合支付辅助类<br>
 * <p>
 * ======================================================================
 */

public class AggregatedPayHelper {

    private static void firstRequest(Activity activity,String paytoken) {
        JniLib1638760002.cV(activity, paytoken, 2522);
    }

    private static void parseInfo(AggregatedInfo aggregatedInfo) {
        JniLib1638760002.cV(aggregatedInfo, 2523);
    }

    public static void pay(final Activity activity, final String paytoken) {
        JniLib1638760002.cV(activity, paytoken, 2524);
    }

    /**
     * Unlike pay, this takes the token as a JSONObject and no Activity, so whatever runs natively
     * has no Activity argument from this call.
     */
    public static void payNowCode(final JSONObject token) {
        JniLib1638760002.cV(token, 2525);
    }

    private static void toRequest(final JSONObject json, final Activity activity) {
        JniLib1638760002.cV(json, activity, 2527);
    }
    public static void setPayReCode(String payType, String payReCode) {
        JniLib1638760002.cV(payType, payReCode, 2526);
    }

}
