/*
 * Calls functions on the loaded page's window object through evaluateJavascript and logs each
 * call, so the page must define getLocations, cancelPay and payBack.
 */
package com.weldeto.namkwong.x5

import android.util.Log
import android.webkit.WebView

object X5WebViewJsUtils {

    private val TAG = javaClass.simpleName

    fun refreshLocationsView(webView: WebView) {
        Log.e(TAG, "refreshLocationsView: ")
        webView.evaluateJavascript("javascript:window.getLocations()"
        ) {}
    }

    fun cancelPayDialog(webView: WebView) {
        Log.e(TAG, "cancelPayDialog: ")
        // The callback receives the script's result as a JSON string, which is logged.
        webView.evaluateJavascript("javascript:window.cancelPay()") {
            Log.e(TAG, "cancelPayDialog: call $it")
        }
    }

    /**
     * With a null WebView, this only logs.
     */
    fun payBack(webView: WebView?) {
        Log.e(TAG, "payBack: ")
        webView?.evaluateJavascript("javascript:window.payBack()") {
            Log.e(TAG, "payBack: call $it")
        }
    }

}
