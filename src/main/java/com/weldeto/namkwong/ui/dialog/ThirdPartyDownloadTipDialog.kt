/*
 * Centered tip dialog showing a message with submit and cancel buttons. Each button closes the
 * dialog first; submit then reports an empty string, and cancel calls onCancel on the listener.
 */
package com.weldeto.namkwong.ui.dialog

import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.weldeto.namkwong.R
import com.noober.background.view.BLTextView
import com.zhy.autolayout.utils.AutoUtils

class ThirdPartyDownloadTipDialog(activity: AppCompatActivity, val mMsg: String) : BaseDialog<String>(activity, "", R.style.AppLogoutDialogStyle) {
    override fun onViewCreate(data: String) {
        // The message is set even when blank, unlike AppLogoutDialog.
        findViewById<TextView>(R.id.value_tv).text = mMsg
        findViewById<BLTextView>(R.id.submit_bt)
            .setOnClickListener {
                dismiss()
                mSubmitListener?.onSubmit("")
            }
        // Back or outside taps also close the dialog but call neither listener method.
        findViewById<BLTextView>(R.id.cancel_bt)
            .setOnClickListener {
                dismiss()
                mSubmitListener?.onCancel()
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

    override fun getLayoutId(): Int = R.layout.dialog_third_party_download_tip
}
