/*
 * Base activity for screens that host an X5WebViewSample: subclasses build their views in
 * initView, supply the web view through getmX5WebView and load content in start. onCreate runs
 * initView first and then, unless hashInitWebView returns false, stores the web view in mWebView,
 * runs start and sends downloads to an outside browser. The lifecycle callbacks pass resume, pause
 * and destroy on to mWebView, Back walks the web history before leaving, and new http or https
 * intents load into the same view. Subclasses that open a file chooser keep its pending callback
 * in uploadFile or uploadFiles, and onActivityResult answers it once and then clears it.
 */
package com.weldeto.namkwong.x5

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.ValueCallback

import com.weldeto.namkwong.BaseNormalActivity

abstract class BaseX5WebActivity : BaseNormalActivity() {
    /**
     * Runs after mWebView has been assigned, so subclasses can load their first page here.
     */
    protected abstract fun start()

    /**
     * Runs before getmX5WebView, so views inflated here are already available when the web view is
     * looked up.
     */
    protected abstract fun initView()
    //获取X5WebView
    protected abstract fun getmX5WebView(): X5WebViewSample?
    //是否需要初始化加载Url，部分情况不需要
    open fun hashInitWebView():Boolean{
        // When this is false, start and the download listener are skipped and mWebView stays null
        // unless a subclass sets it; the null checks in the other callbacks allow for that.
        return true
    }
    /**
     * Exposed as a plain public field to Java callers, with no getter or setter.
     */
    @JvmField
    var mWebView: X5WebViewSample? = null
    /**
     * Callback that takes a single chosen Uri; uploadFiles is the variant that takes an array.
     */
    protected var uploadFile: ValueCallback<Uri>? = null
    protected var uploadFiles: ValueCallback<Array<Uri>>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        if (hashInitWebView()) {
            mWebView = getmX5WebView()
            start()
            // The !! throws if getmX5WebView returned null while hashInitWebView is true.
            mWebView!!.setDownloadListener { url, _, _, _, _ ->
                downloadByBrowser(url)
            }
        }
    }

    /**
     * 用浏览器タ下载
     * @param url      URL地址
     */
    protected fun downloadByBrowser(url: String?) {
        val intent = Intent(Intent.ACTION_VIEW)
        // The BROWSABLE category limits the match to apps that accept web links; startActivity
        // throws ActivityNotFoundException if none is installed.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        try {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            } else if (resources.configuration.orientation
                    == Configuration.ORIENTATION_PORTRAIT
            ) {
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is consumed only while the page has history; otherwise the default handling runs
        // and usually closes the activity.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView!!.canGoBack()) {
                mWebView!!.goBack()
                return true
            }
            super.onKeyDown(keyCode, event)
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            Integer.parseInt(Build.VERSION.SDK)
        } catch (e: Exception) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Under RESULT_OK only request code 0 is answered, while RESULT_CANCELED clears both
        // callbacks whatever the request code.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    0 -> {
                        if (uploadFile != null) {
                            var result: Uri? = null
                            if (data != null && resultCode == Activity.RESULT_OK) {
                                result = data.data
                            }
                            uploadFile!!.onReceiveValue(result)
                            uploadFile = null
                        }
                        if (uploadFiles != null) {
                            var result: Uri? = null
                            if (data != null && resultCode == Activity.RESULT_OK) {
                                result = data.data
                            }
                            uploadFiles!!.onReceiveValue(if (result == null) arrayOf<Uri>() else arrayOf<Uri>(result))
                            uploadFiles = null
                        }
                    }
                }
            }
            Activity.RESULT_CANCELED -> {
                if (uploadFile != null) {
                    // Answering with null lets the page's file input finish its pending request
                    // with nothing chosen.
                    uploadFile!!.onReceiveValue(null)
                    uploadFile = null
                }
                if (uploadFiles != null) {
                    uploadFiles!!.onReceiveValue(null)
                    uploadFiles = null
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // Intents without data, or intents that arrive before mWebView is set, are ignored.
        if (null == intent || null == mWebView || null == intent.data) {
            return
        }
        if (!isWebScheme(intent.data)) {
            return
        }
        mWebView!!.loadUrl(intent.data.toString())
    }

    private fun isWebScheme(uri: Uri?): Boolean {
        // A Uri without a scheme counts as not web; the comparison ignores case, so both "HTTPS"
        // and "https" pass.
        val scheme = uri?.scheme ?: return false
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }

    override fun onDestroy() {
        if (mWebView!= null) {
            // The web view is torn down before super.onDestroy.
            mWebView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onResume() {
        if (mWebView != null) {
            mWebView!!.onResume()
        }
        super.onResume()
    }

    override fun onPause() {
        if (mWebView != null) {
            mWebView!!.onPause()
        }
        super.onPause()
    }

    companion object {
        /**
         * Returned by getNetWorkState when there is no usable network.
         */
        const val NETWORK_NONE = -1

        // 2 for wifi, 1 for mobile, NETWORK_NONE otherwise
        fun getNetWorkState(context: Context): Int {
            val manager = context
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when there is no default network, which leads to
            // NETWORK_NONE.
            val networkInfo = manager.activeNetworkInfo

            // A connection of any type other than wifi or mobile, such as ethernet, also gives
            // NETWORK_NONE.
            if (null != networkInfo && networkInfo.isConnected) {
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    return 2
                } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                    return 1
                }
            }

            return NETWORK_NONE
        }
    }
}
