/*
 * On submit, opens the bean's download URL in an external viewer activity, or shows a toast if
 * that URL is null.
 */
package com.weldeto.namkwong.x5

import android.content.Intent
import android.net.Uri
import com.weldeto.namkwong.bean.OpenThirdPartyAppBean
import com.weldeto.namkwong.listener.SubmitListener
import com.weldeto.namkwong.util.showToast

class ThirdPartyAppSubmitListener(
    private val openThirdPartyAppBean: OpenThirdPartyAppBean,
    private val js: X5JS
) : SubmitListener<String> {

    /**
     * The submitted data string is ignored, and only the bean's URL is used.
     */
    override fun onSubmit(data: String) {
        val downloadUrl =  openThirdPartyAppBean.downloadUrl
        if (downloadUrl == null) {
            showToast("下載地址異常")
        } else {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
            js.activity.startActivity(intent)
        }
    }
}
