/*
 * Base activity that applies the app language to its context before attaching, sets an optional
 * window background, and keeps itself in BaseApp's activity list from onCreate until onDestroy.
 * Each lifecycle callback records a LifecycleState and sets or clears the mHashHome flag. On stop,
 * a coroutine waits briefly on the IO dispatcher, then scans all registered instances; if none has
 * the flag set, it shows a warning toast on the main thread.
 */
package com.weldeto.namkwong

import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import com.weldeto.namkwong.bean.LifecycleState
import com.weldeto.namkwong.mainapp.BaseApp
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.util.showToast
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class BaseNormalActivity : RxAppCompatActivity(){

    /**
     * True from onCreate, onStart and onResume until onStop or onDestroy; other instances read
     * this flag during the onStop scan.
     */
    private var mHashHome : Boolean = false
    protected var mState: LifecycleState = LifecycleState.CREATE

    /**
     * 页面背景
     */
    protected open fun getWindowBackground(): Drawable? = null

    /**
     * 设置背景是透明
     */
    protected open fun hashSetbackgroundNull() : Boolean = false

    override fun attachBaseContext(newBase: Context) {
        val resources = newBase.resources
        val res_dm = resources.displayMetrics
        val res_config: Configuration = resources.configuration
        // Only "zh-CN" and "zh-HK" change the locale; any other value leaves the configuration as
        // the context already has it.
        when(BaseApp.language){
            "zh-CN" ->{res_config.setLocale(Locale.SIMPLIFIED_CHINESE)}
            "zh-HK" ->{res_config.setLocale(Locale.TRADITIONAL_CHINESE)}
        }

        // API 24 and above gets a new configuration context; older versions update the resources
        // in place and attach the original context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(newBase.createConfigurationContext(res_config))
        } else {
            resources.updateConfiguration(res_config, res_dm)
            super.attachBaseContext(newBase)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        mHashHome = true

        // Clearing runs first, so a non-null getWindowBackground still replaces it.
        if (hashSetbackgroundNull()) {
            window.setBackgroundDrawable(null)
        }

        getWindowBackground()?.let { window.setBackgroundDrawable(it) }

        super.onCreate(savedInstanceState)

        BaseApp.addActivity(this)

        mState = LifecycleState.CREATE
    }

    override fun onDestroy() {
        mHashHome = false
        mState = LifecycleState.DESTORY
        BaseApp.removeActivity(this)
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        mState = LifecycleState.STOP
        mHashHome = false

        GlobalScope.launch(Dispatchers.IO) {
            // The 200 ms wait gives another activity time to reach onStart or onResume and set its
            // flag before the scan.
            delay(200)
            // This instance's flag was just cleared, so it never counts as started.
            val empty = BaseApp.getActivityList().filter { it is BaseNormalActivity && it.mHashHome}.isEmpty()
            Log.e(this@BaseNormalActivity::class.java.simpleName, "onStop: is=$empty", )
            if (!empty)return@launch

            //IO中主线程过度
            launch(Dispatchers.Main) {
                // Skips the toast if this activity was destroyed during the wait.
                if(lifecycle.currentState == Lifecycle.State.DESTROYED)return@launch
                val string = CustomApplication.sInstances.getString(R.string.activity_safe_warning)
                showToast(string)
            }

        }

    }

    override fun onResume() {
        super.onResume()
        mState = LifecycleState.RESUME
        mHashHome = true
    }

    override fun onStart() {
        super.onStart()
        mState = LifecycleState.START
        mHashHome = true
    }

    override fun onPause() {
        super.onPause()
        // Pause also records STOP, so mState does not tell paused and stopped apart.
        mState = LifecycleState.STOP
    }

    fun getLifecycleState(): LifecycleState {
        return mState
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.e(this::class.java.simpleName, "onRequestPermissionsResult: ", )
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 是否在主界面
     */
    fun isHome() : Boolean{
        // Returns the inverse of the flag: false while started or resumed, true after onStop or
        // onDestroy.
        return !mHashHome
    }
}
