package com.weldeto.namkwong.wxapi

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log

import com.weldeto.namkwong.LoginActivity

/**
 * Where WeChat hands back its sign-in answer. The answer goes on to the waiting LoginActivity, whose
 * onNewIntent reads it through the WeChat API, and this screen closes.
 */
class WXEntryActivity : AppCompatActivity() {
    private val TAG = "WXEntryActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(TAG, "onCreate: ")
        startActivity(Intent(this, LoginActivity::class.java).putExtras(intent)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        finish()
    }
}
