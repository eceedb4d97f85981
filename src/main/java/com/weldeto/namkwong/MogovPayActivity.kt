/*
 * Starts another app through a fixed component and receives the redirect that app sends back. When
 * the "value" extra is non-blank, a redirect parameter and scheme are added to it before the
 * launch. Without that extra, and on each later onNewIntent, getWebviewUrl turns the incoming data
 * URI into a booking URL and stores it in mUrl. The activity then finishes and emits any non-blank
 * URL on MessageManager.send_webview. onRestart uses mUrl and mTask to close the screen after 600
 * ms if no URL has arrived.
 */
package com.weldeto.namkwong

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent

import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.manager.MessageManager
import com.weldeto.namkwong.util.showToast
import com.weldeto.namkwong.x5.X5WebView

import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MogovPayActivity : AppCompatActivity() {

    private val TAG = javaClass.simpleName
    /**
     * Holds the last result of getWebviewUrl. It is returned again when an intent carries no data
     * URI, and onRestart finishes the activity while it is blank.
     */
    var mUrl = ""
    /**
     * The delayed-close job started by onRestart. getWebviewUrl cancels it, so a redirect that
     * arrives in time keeps the close from running.
     */
    private var mTask: Job? = null
    private var mCreate = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mogovpay)

        val passDataByUser = intent?.getStringExtra("passData")
        Log.e(TAG, "onCreate: "+passDataByUser, )

        val value = intent.getStringExtra("value") ?: ""
        if (value.isNotBlank()) {
            Log.d(TAG, "onCreate value = $value")
            // The whole fragment, including its leading '&', is encoded. It therefore becomes part
            // of whatever parameter value ends with rather than a new top-level parameter, while
            // "&scheme=szhyx" stays unencoded and separate.
            val encode = URLEncoder.encode("&redirectUrl=app-launch.example/launch", "UTF-8")
            var url = value + encode + "&scheme=szhyx"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val componentName = ComponentName("mo.gov.safp.portal","com.alibaba.yihutong.common.nav.MogovCommunicateActivity")
            intent.component = componentName
            // These extras tell the other app which package and activity to return to.
            intent.putExtra("packageName", CustomApplication.sInstances.packageName)
            intent.putExtra("activityName", "com.weldeto.namkwong.MogovPayActivity")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                // Shows a toast when no activity matches the fixed component, then closes this
                // screen.
                showToast("您未安裝一戶通APP")
                finish()
            }
        } else {

            var urlForward: String = getWebviewUrl(intent)
            // The activity finishes whatever the result. The URL is then handed over only through
            // the emit below, so a blank result just closes the screen.
            if (!isDestroyed) {
                finish()
            }
            if (urlForward.isBlank()){

            } else {
                MessageManager.send_webview.tryEmit(urlForward)
            }
        }
    }

    /**
     * Regex-replaces every "key=..." up to the next '&'. For example, ("a?k=1&b=2", "k", "9")
     * gives "a?k=9&b=2". An empty url or key returns url unchanged.
     */
    fun replace(url: String, key: String, value: String): String {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) return url
        return url.replace(Regex("($key=[^&]*)"), "$key=$value")
    }

    private fun getWebviewUrl(intent: Intent?) : String {
        // Replacing "launch&" with "launch?" lets Uri.parse treat the text after it as a query, so
        // getQueryParameter can find "data". A null intent or data URI returns the previous mUrl
        // and leaves mTask running.
        var url = intent?.data?.toString()?.replace("szhyx://app-launch.example/launch&","szhyx://app-launch.example/launch?") ?: return mUrl
        val uri: Uri? = Uri.parse(url)
        // query parsing turns '+' into spaces, so restore them
        val data = uri?.getQueryParameter("data")?.replace(" ","+")
        mTask?.cancel()
        var urlForward = ""
        if (!data.isNullOrBlank()) {
            var encoded = ""
            try {
                // If encoding throws, encoded stays empty, and the forward URL becomes
                // "...?data=", which is still non-blank and gets emitted.
                encoded = URLEncoder.encode(data, "UTF-8")
            } catch (e: Exception) {
            }
            url = "https://booking.example/passport/bookterms.jsp?data=$encoded"
            Log.e(TAG, "onNewIntent: $url")
            urlForward = url
        } else {
            urlForward = ""
        }
        // A missing or blank data parameter clears mUrl, so a later onRestart check will close the
        // activity.
        mUrl = urlForward
        return mUrl
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        var urlForward: String = getWebviewUrl(intent)
        if (!isDestroyed) {
            finish()
        }
        if (urlForward.isBlank()){

        } else {
            MessageManager.send_webview.tryEmit(urlForward)
        }
    }

    /**
     * On return to this screen, it waits 600 ms on the IO dispatcher, then finishes on the main
     * thread if mUrl is still blank. GlobalScope keeps the job alive past the lifecycle; only
     * isDestroyed guards the hop.
     */
    override fun onRestart() {
        super.onRestart()
        Log.e(TAG, "onRestart: ", )
        mTask?.cancel()
        mTask = GlobalScope.launch (Dispatchers.IO){
            delay(600)
            if (isDestroyed){
                return@launch
            }
            launch (Dispatchers.Main){
                if (mUrl.isBlank()){
                    finish()
                }
            }
        }
    }

    /**
     * Back steps through the web view's history first and only leaves the activity when there is
     * nothing to go back to.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode== KeyEvent.KEYCODE_BACK){
            if (findViewById<X5WebView>(R.id.x5_view)?.canGoBack() == true) {
                findViewById<X5WebView>(R.id.x5_view)?.goBack()
                true
            } else {
                super.onKeyDown(keyCode, event)
            }
        }else{
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        // The web view is destroyed before super.onDestroy runs.
        findViewById<X5WebView>(R.id.x5_view)?.destroy()
        super.onDestroy()
    }
}
