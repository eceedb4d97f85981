/*
 * Extends the LusoPay entry activity only to log the incoming intent and its lusopay_result extra,
 * both at creation and when another intent reaches a running instance.
 */
package com.weldeto.namkwong

import android.content.Intent
import android.os.Bundle
import android.util.Log
import cn.com.xib.mf.lusopay.LusoPayEntryActivity

class LusoPayActivity : LusoPayEntryActivity() {
    private val TAG: String = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(TAG, "onCreate: ${intent?.getStringExtra("lusopay_result")}")
        Log.e(TAG, "onCreate: ${intent}")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The parameter shadows the activity's intent property, so this logs the newly delivered
        // intent.
        Log.e(TAG, "onNewIntent: ${intent?.getStringExtra("lusopay_result")}")
        Log.e(TAG, "onNewIntent: ${intent}")
    }
}
