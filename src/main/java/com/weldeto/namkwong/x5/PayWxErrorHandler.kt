package com.weldeto.namkwong.x5

import com.weldeto.namkwong.util.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PayWxErrorHandler(private val msg: String, private val js: X5JS) {
    fun handle(scope: CoroutineScope) {
        showToast(msg)
        // After a short delay, close the page's pay dialog on the main thread
        scope.launch(Dispatchers.IO) {
            delay(200)
            // WebView calls must run on the main thread, so this switches back from IO after the
            // delay.
            launch(Dispatchers.Main) {
                X5WebViewJsUtils.cancelPayDialog(js.webView)
            }
        }
    }
}
