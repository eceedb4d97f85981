/*
 * Shows the page named by the url_value extra in a full-screen X5WebView. It closes at once when
 * that extra is missing or blank. The back key walks the web view's history before leaving, and
 * the web view is destroyed before the activity.
 */
package com.weldeto.namkwong

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View

import com.gyf.immersionbar.ImmersionBar
import com.weldeto.namkwong.x5.X5WebView

class WebviewActivity : AppCompatActivity() {
    private val TAG = javaClass.simpleName
    private var mUrl = ""
    companion object {
        /**
         * The intent extra key callers set to the page URL.
         */
        val key_url = "url_value"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        // Sets full screen, keeps the navigation bar unmanaged and enables keyboard handling
        // before init applies the settings.
        ImmersionBar.with(this).apply {
            keyboardEnable(true)
            navigationBarWithEMUI3Enable(false)
            navigationBarWithKitkatEnable(false)
            navigationBarEnable(false)
            fullScreen(true)
            init()
        }

        findViewById<X5WebView>(R.id.x5_view).visibility = View.VISIBLE
        val url = intent.getStringExtra(key_url)?: ""
        // A null extra becomes "" above, so both a missing and a blank URL finish without loading.
        if (url.isBlank()) {
            finish()
        } else {
            findViewById<X5WebView>(R.id.x5_view).loadUrl(url)
        }
    }

    override fun onRestart() {
        super.onRestart()
    }

    /**
     * Back goes to the previous page while the web view has history.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (findViewById<X5WebView>(R.id.x5_view)?.canGoBack() == true) {
                findViewById<X5WebView>(R.id.x5_view)?.goBack()
                true
            } else {
                super.onKeyDown(keyCode, event)
            }
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        findViewById<X5WebView>(R.id.x5_view)?.destroy()
        super.onDestroy()
    }
}
