/*
 * Reacts to a newly delivered intent. A GOVPAY link is checked for its refNo, notifications are
 * handled, the intent replaces the activity's own, and a pending ad starts once.
 */
package com.weldeto.namkwong

import android.content.Intent
import android.text.TextUtils
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.util.ToastUtils
import com.weldeto.namkwong.x5.X5WebViewJsUtils

class NewIntentAction : () -> Unit {

    private val intent: Intent?
    private val activity: HomeActivity

    constructor(intent: Intent?, activity: HomeActivity) {
        this.intent = intent
        this.activity = activity
    }

    override fun invoke() {
        val data = intent?.data
        // Case-sensitive substring match anywhere in the data URI.
        if (data?.toString()?.contains("GOVPAY") == true) {
            val queryParameter = intent?.data?.getQueryParameter("refNo")
            // A missing or blank refNo is treated as a failed payment.
            if (queryParameter.isNullOrBlank()) {
                ToastUtils.showLongSafe("支付失敗")
            } else {
                X5WebViewJsUtils.payBack(activity.mWebView)
            }
        }
        //检测notification
        intent?.let { activity.handlerNotification(it) }
        activity.intent = intent
        if (!TextUtils.isEmpty(CustomApplication.sInstances.adWebUrl) && activity.mNeedShowAd) {
            activity.startAd()
            // Cleared so the ad starts only once until the flag is set again.
            activity.mNeedShowAd = false
        }
    }
}
