/*
 * Runs addView, then call, then logs the web view's measured height.
 */
package com.weldeto.namkwong

import android.util.Log

internal suspend fun HomeActivity.initMainViewStop(addView: () -> Unit, call: () -> Unit) {
    addView()
    call()
    Log.e("HomeActivity", "initMainView: stop " + mWebView?.measuredHeight)
}
