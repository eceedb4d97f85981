/*
 * Plain helper class, not an Android Fragment, that gives a view inside an AppCompatActivity the
 * same X5WebViewSample handling as BaseX5WebActivity. Because it receives no lifecycle calls of
 * its own, the host must call onViewCreated, onStart, onKeyDown, onActivityResult, onNewIntent and
 * onDestroyView at the matching moments. onViewCreated must come first, because that is where
 * mWebView is assigned. Subclasses supply the layout id, initView, start and the web view. The
 * inner NetBroadcastReceiver reacts to connectivity broadcasts by showing a bundled error page
 * when offline and by stepping back through the history when a network returns.
 */
package com.weldeto.namkwong.x5

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.ValueCallback

import com.weldeto.namkwong.util.KLog

abstract class BaseX5WebFragment(appCompatActivity: AppCompatActivity,view: View){

    private var mContentView:View? =null
    /**
     * Declared lateinit but always set in init, so it is available as soon as the object is
     * constructed.
     */
    protected lateinit var mActivity: AppCompatActivity
    protected  var mWebView: X5WebViewSample? =null
    protected var uploadFile: ValueCallback<Uri>? = null
    protected var uploadFiles: ValueCallback<Array<Uri>>? = null
    init {
        this.mActivity=appCompatActivity
        this.mContentView=view
    }

    /**
     * Returns the host activity's window, since this class has none of its own.
     */
    fun getWindow():Window{
        return mActivity.window
    }

    fun onViewCreated(view: View){
        // The window format is set before the subclass builds its views, and it affects the whole
        // host window.
        mActivity.window.setFormat(PixelFormat.TRANSLUCENT)
        initView()
        mWebView = getmX5WebView()
        start()
        // The safe call means a missing web view only skips the download listener instead of
        // throwing.
        mWebView?.setDownloadListener { url, _, _, _, _ ->
            downloadByBrowser(url)
        }
    }
    //获取布局
    protected abstract fun getMLayoutId(): Int
    protected abstract fun initView()
    protected abstract fun start()
    //获取X5WebView
    abstract fun getmX5WebView(): X5WebViewSample
    /**
     * 用浏览器タ下载
     * @param url      URL地址
     */
    open fun downloadByBrowser(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(url)
        // Started through mActivity because this class is not a Context.
        mActivity.startActivity(intent)
    }

    /**
     * Returns true only when a history step was taken; false tells the host to do its own Back
     * handling.
     */
    open fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView?.canGoBack() == true) {
                mWebView?.goBack()
                return true
            }
            false
        } else {
        false }
    }

    fun onStart() {
        try {
            // Build.VERSION.SDK is the API level as a string; a parse failure is swallowed, and
            // hardware acceleration is then not requested.
            val currentapiVersion = Integer.parseInt(Build.VERSION.SDK)
            if (currentapiVersion >= 11) {
                // The flag is set on the host window, so it applies to the whole activity and not
                // only to this view.
                mActivity?.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                )
            }
        } catch (e: Exception) {
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Same contract as BaseX5WebActivity: RESULT_OK answers only request code 0, and
        // RESULT_CANCELED clears both callbacks.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    0 -> {
                        if (uploadFile != null) {
                            var result: Uri? = null
                            if (data != null && resultCode == Activity.RESULT_OK) {
                                result = data.data
                            }
                            uploadFile?.onReceiveValue(result)
                            uploadFile = null
                        }
                        if (uploadFiles != null) {
                            var result: Uri? = null
                            if (data != null && resultCode == Activity.RESULT_OK) {
                                result = data.data
                            }
                            // Gives an empty array when nothing came back, otherwise a one-element
                            // array.
                            uploadFiles?.onReceiveValue(if (result == null) arrayOf<Uri>() else arrayOf<Uri>(result))
                            uploadFiles = null
                        }
                    }
                }
            }
            Activity.RESULT_CANCELED -> {
                if (uploadFile != null) {
                    uploadFile?.onReceiveValue(null)
                    uploadFile = null
                }
                if (uploadFiles != null) {
                    uploadFiles?.onReceiveValue(null)
                    uploadFiles = null
                }
            }
        }
    }

    open fun onNewIntent(intent: Intent?) {
        // Ignored before onViewCreated has set mWebView, or when the intent carries no data.
        if (null == intent || null == mWebView || null == intent.data) {
            return
        }
        if (!isWebScheme(intent.data)) {
            return
        }
        mWebView?.loadUrl(intent.data.toString())
    }

    private fun isWebScheme(uri: Uri?): Boolean {
        // Only http and https, in any letter case, are loaded; other schemes and Uris without a
        // scheme are ignored.
        val scheme = uri?.scheme ?: return false
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }

    fun onDestroyView() {
        if (mWebView!= null) {
            // Only destroys the web view; unlike the activity version, pause and resume are not
            // forwarded.
            mWebView?.destroy()
        }
    }

    // 2 for wifi, 1 for mobile, NETWORK_NONE otherwise
    open fun getNetWorkState(context: Context): Int {
        // Instance copy of BaseX5WebActivity.getNetWorkState with the same codes: 2 wifi, 1
        // mobile, -1 otherwise.
        val manager = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = manager.activeNetworkInfo

        if (null != networkInfo && networkInfo.isConnected) {
            if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                return 2
            } else if (networkInfo.type == ConnectivityManager.TYPE_MOBILE) {
                return 1
            }
        }

        return NETWORK_NONE
    }

        /**
         * Instance property with the same -1 value as the activity's constant, compared against
         * below.
         */
        val NETWORK_NONE = -1

    private var netBroadcastReceiver: NetBroadcastReceiver? = null

    /**
     * Inner class, so it holds this object and acts on its current mWebView.
     */
    inner class NetBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts with any other action are ignored.
            if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                KLog.d("網絡變化", "onReceive: ")
                // Calls the activity's static version, so overriding getNetWorkState in a subclass
                // does not change what this receiver sees.
                val netWorkState = BaseX5WebActivity.getNetWorkState(context)
                if (netWorkState == NETWORK_NONE) {
                    // Loading the error page adds a history entry, so after reconnecting the
                    // goBack below normally returns to the page shown before it.
                    mWebView?.loadUrl("file:///android_asset/web/networkError.html")
                } else {
                    // Any change that leaves a connection steps back one entry when possible,
                    // whether or not the error page is showing.
                    if (null != mWebView && mWebView?.canGoBack() == true) {
                        mWebView?.goBack()
                    }
                }
            }
        }
    }
}
