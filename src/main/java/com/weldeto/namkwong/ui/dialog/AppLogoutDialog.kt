/*
 * Shows a centered confirmation dialog with an optional message and one submit button. Clicking it
 * closes the dialog and then reports an empty string to the submit listener.
 */
package com.weldeto.namkwong.ui.dialog

import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.weldeto.namkwong.R
import com.noober.background.view.BLTextView
import com.zhy.autolayout.utils.AutoUtils

class AppLogoutDialog(activity: AppCompatActivity, val mMsg: String) : BaseDialog<String>(activity, "", R.style.AppLogoutDialogStyle) {
    override fun onViewCreate(data: String) {
        // A blank message leaves whatever text the layout already holds in value_tv.
        if (mMsg.isNotBlank()) {
            findViewById<TextView>(R.id.value_tv).text = mMsg
        }
        findViewById<BLTextView>(R.id.submit_bt)
            .setOnClickListener { 
                dismiss()
                // Dismiss runs first, so the listener is called after the dialog's jobs are
                // cancelled and its window is closed.
                mSubmitListener?.onSubmit("")
            }
    }

    override fun createDialogBuild(): DialogBuild {
        return DialogBuild().apply {
            gravity = Gravity.CENTER
            isCancel = true
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            width = AutoUtils.getPercentWidthSize(838)
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_app_logout
}
