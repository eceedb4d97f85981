/*
 * Logs the lifecycle state, runs addView and then call, and logs the web view's measured height
 * afterwards.
 */
package com.weldeto.namkwong

import android.util.Log

internal suspend fun HomeActivity.initMainViewLifecycleStop(addView: () -> Unit, call: () -> Unit) {
    Log.e("HomeActivity", "initMainView: ${lifecycle.currentState}")
    addView()
    call()
    Log.e("HomeActivity", "initMainView: stop " + mWebView?.measuredHeight)
}
