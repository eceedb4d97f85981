package com.weldeto.namkwong

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.widget.TextView

/** Counts 60 s down on an SMS-code button, and enables it again when the count ends. */
internal fun Activity.startCodeCountDown(tvCode: TextView): CountDownTimer =
    object : CountDownTimer(60_000L, 1000L) {
        override fun onTick(millisUntilFinished: Long) {
            tvCode.text = getString(R.string.login_code_countdown, (millisUntilFinished + 999) / 1000)
        }

        override fun onFinish() {
            tvCode.isEnabled = true
            tvCode.setText(R.string.login_get_code)
        }
    }.start()

/** Opens a new home page in a fresh task, closing the sign-in screens and the old home page. */
internal fun Activity.openHomeAfterSignIn() {
    val intent = Intent(this, HomeActivity::class.java)
    intent.putExtra("key_launch", false)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
    finish()
}
