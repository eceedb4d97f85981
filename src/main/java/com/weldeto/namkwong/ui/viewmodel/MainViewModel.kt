/*
 * Coordinates runtime permission requests, photo picking and location refresh for a HomeActivity
 * screen, reporting permission outcomes through a shared flow. requestPermissionArray checks which
 * permissions are missing, then either emits a granted result or records the missing ones in mMap
 * and asks the system. The activity must forward its onRequestPermissionsResult here, which turns
 * that mMap entry into one granted, rationale or deny result. requestLocalPermission and the
 * private requestPermission go through PermissionManager with mRequestCode instead, and its
 * callback onPermissionResult then refreshes the web view location. setActivity must be called
 * first, or those activity-side steps do nothing.
 */
package com.weldeto.namkwong.ui.viewmodel

import android.Manifest
import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.arch.lifecycle.ViewModel
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.weldeto.namkwong.HomeActivity
import com.weldeto.namkwong.mainapp.BaseApp
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.permission.PermissionManager
import com.weldeto.namkwong.permission.PermissionResult
import com.weldeto.namkwong.wxapi.WXPayEntryActivity
import com.weldeto.namkwong.x5.X5WebViewJsUtils
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Registers itself with PermissionManager on creation and is also a LifecycleObserver, so it must
 * be added to a lifecycle for onResume to run.
 */
@SuppressLint("StaticFieldLeak")
class MainViewModel : ViewModel(), PermissionManager.PermissionListener, LifecycleObserver {
  val TAG = javaClass.simpleName
  private val mRequestCode = 20
  private val mRequestLocalCode = 2022
  /**
   * Set by the private requestPermission and cleared again in onResume.
   */
  private var mRequestPermission = false
  /**
   * Set once by requestLocalPermission; onResume does not clear it, so the location request runs
   * at most once per view model.
   */
  private var mRequestLocalPermission = false
  private var mActivity: WeakReference<HomeActivity> = WeakReference(null)
  /**
   * With replay 0, a result emitted while nobody collects is lost; with collectors, a slow one
   * holds at most one pending result, the older being dropped, so emit never suspends.
   */
  private val mLiveData = MutableSharedFlow<PermissionResult>(
      0, 1, onBufferOverflow = BufferOverflow.DROP_OLDEST
  )
  val data: MutableSharedFlow<PermissionResult> get() = mLiveData
  init {
    PermissionManager.addPermissionListener(this)
    WXPayEntryActivity.setWxPayListener(object: WXPayEntryActivity.WXPayListener {
      override fun onCancelPay() {
      }
    })
  }
  /**
   * Held weakly, so once the activity is collected the refresh and notification steps quietly do
   * nothing.
   */
  fun setActivity(activity: HomeActivity) {
    mActivity = WeakReference(activity)
  }
  override fun onPermissionResult(code: Int, errorPermissionList: ArrayList<String>) {
    Log.e(TAG, "onPermissionResult: $code")
    // Reacts to code 20 whatever errorPermissionList holds, so location refresh and notification
    // setup also run when some permissions were refused.
    if (code == mRequestCode) {
      refreshLocation()
      mActivity.get()?.initNotification()
    }
  }
  fun startPhoto(activity: AppCompatActivity, hashAll: Boolean, call: (Array<Uri>) -> Unit) {
    // The callback lives in a static field, so each call replaces the one set by the previous
    // call.
    PictureSelectionConfig.onResultCallListener = object : OnResultCallbackListener<LocalMedia?> {
      override fun onCancel() {
        // Cancelling reports an empty array rather than skipping the callback.
        call(emptyArray())
      }

      override fun onResult(result: ArrayList<LocalMedia?>?) {
        val results = result ?: ArrayList()
        // Pre-filled with Uri.EMPTY and then overwritten in order, so three picked items give
        // three Uris at indexes 0 to 2.
        val arrays = Array(results.size) { Uri.EMPTY }
        Log.e(TAG, "onResult: $result")
        results.forEachIndexed { index, localMedia -> arrays[index] = Uri.parse(localMedia?.path)
          Log.e(TAG, "onActivityResult: for ${localMedia?.path},${arrays[index]}") }
        call(arrays)
      }
    }
    // The picker is configured before it is started, since the started activity reads that setup.
    PictureSelectorSupporterActivity.init(activity, hashAll)
    activity.startActivity(Intent(activity, PictureSelectorSupporterActivity::class.java))
  }
  fun refreshLocation() {
    Log.e(TAG, "refreshLocation: ")
    // Skips quietly when the activity is gone or has no web view yet.
    mActivity.get()?.run {
      Log.e(TAG, "refreshLocation: 请求地址")
      this.getmX5WebView()?.let { webView ->
        X5WebViewJsUtils.refreshLocationsView(webView)
      }
    }
  }

  fun requestPermission(code: Int, appCompatActivity: AppCompatActivity, permissions: String) {
    requestPermissionArray(code, appCompatActivity, arrayOf(permissions))
  }

  // 请求定位权限
  fun requestLocalPermission(activity: AppCompatActivity) {
    // Token and policy are only logged here; unlike the private requestPermission, they do not
    // gate the request.
    var token = CustomApplication.getLoginId(activity)
    var policy = BaseApp.privacyPolicy
    Log.e(TAG, "requestPermission: policy=$policy,token=${!token.isNullOrBlank()}")
    if (mRequestLocalPermission) {
      return
    }
    mRequestLocalPermission = true
    val permissions: ArrayList<String> = ArrayList()
    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
    permissions.add(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
    // Uses mRequestCode (20), not mRequestLocalCode, so the result comes back through
    // onPermissionResult.
    PermissionManager.requestPermission(mRequestCode, activity, permissions)
  }

  // 请求权限
  private fun requestPermission(activity: AppCompatActivity) {
    var token = CustomApplication.getLoginId(activity)
    var policy = BaseApp.privacyPolicy
    Log.e(TAG, "requestPermission: policy=$policy,token=${!token.isNullOrBlank()}")
    // Proceeds if either the privacy policy was accepted or a login id exists; only when both are
    // missing does it return without asking.
    if (!BaseApp.privacyPolicy && token.isNullOrBlank()) {
      return
    }
    mRequestPermission = true
    val permissions: ArrayList<String> = ArrayList()
    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
    permissions.add(Manifest.permission.ACCESS_NETWORK_STATE)
    permissions.add(Manifest.permission.ACCESS_WIFI_STATE) // 这个权限用于获取wifi的获取权限
    permissions.add(Manifest.permission.CHANGE_WIFI_STATE)
    permissions.add(Manifest.permission.READ_PHONE_STATE)
    permissions.add(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)
    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
    permissions.add(Manifest.permission.CAMERA)
    permissions.add(Manifest.permission.SYSTEM_ALERT_WINDOW)
    PermissionManager.requestPermission(mRequestCode, activity, permissions)
  }
  fun onRequestPermissionsResult(
      appCompatActivity: AppCompatActivity,
      requestCode: Int, permissions: Array<String>, grantResults: IntArray
  ) {
    Log.e(TAG, "onRequestPermissionsResult: ")
    // Only request codes that requestPermissionArray stored in mMap are handled; the entry is left
    // in the map afterwards.
    mMap[requestCode]?.run {
      val denyPermission: ArrayList<String> = ArrayList()
      val rationalePermission: ArrayList<String> = ArrayList()
      for (index in grantResults.indices) {
        if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
          // Refused permissions the system would still explain go to the rationale list; the rest,
          // such as ones marked not to ask again, go to the deny list.
          if (appCompatActivity.shouldShowRequestPermissionRationale(permissions[index])) {
            rationalePermission.add(permissions[index])
          } else {
            denyPermission.add(permissions[index])
          }
        }
      }
      GlobalScope.launch(Dispatchers.Main) {
        if (denyPermission.isEmpty() && rationalePermission.isEmpty()) {
          Log.e(TAG, "requestPermissionArray: 发送")
          mLiveData.emit(PermissionResult.granted().apply { this.code = requestCode })
        } else {
          val realRationalePermission = rationalePermission.toTypedArray()
          // Rationale wins over deny: with CAMERA in rationale and READ_EXTERNAL_STORAGE in deny,
          // only rationale([CAMERA]) is emitted.
          if (rationalePermission.isNotEmpty()) {
            Log.e(TAG, "requestPermissionArray: 发送")
            mLiveData.emit(PermissionResult.rationale(realRationalePermission).apply { code = requestCode })
          } else {
            Log.e(TAG, "requestPermissionArray: 发送")
            mLiveData.emit(PermissionResult.deny(denyPermission.toTypedArray()).apply {
              code = requestCode
            })
          }
        }
      }
    }
  }
  /**
   * Maps a request code to the permissions that were still missing when they were requested.
   */
  val mMap = HashMap<Int, Array<String>>()
  fun requestPermissionArray(
      code: Int,
      appCompatActivity: AppCompatActivity,
      permissions: Array<String>?
  ) {
    // Below API 23, permissions are granted at install, so a granted result is emitted directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      GlobalScope.launch() {
        // Waits 100 ms off the main thread, then checks and requests on the main thread.
        delay(100)
        launch(Dispatchers.Main) {
          var denyPermission = ArrayList<String>()
          permissions!!.forEach {
            if (appCompatActivity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED) {
              denyPermission.add(it)
            }
          }
          Log.e(TAG, "requestPermissionArray: start $denyPermission")
          // 页面已销毁则不请求
          if (appCompatActivity.lifecycle.currentState ==
            Lifecycle.State.DESTROYED) {
            return@launch
          }
          if (denyPermission.isEmpty()) {
            Log.e(TAG, "requestPermissionArray: 发送")
            mLiveData.emit(PermissionResult.granted().apply { this.code = code })
          } else {
            var arrays = denyPermission.toTypedArray()
            // Stored before asking, so onRequestPermissionsResult can find the entry for this
            // code.
            mMap.put(code, arrays)
            appCompatActivity.requestPermissions(arrays, code)
          }
        }
      }
    } else {
      Log.e(TAG, "requestPermissionArray: 发送")
      GlobalScope.launch(Dispatchers.Main) {
        mLiveData.emit(PermissionResult.granted().apply { this.code = code })
      }
    }
  }

  /**
   * Clears mRequestPermission each time the observed lifecycle resumes.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  fun onResume() {
    Log.d(TAG, "onResume")
    mRequestPermission = false
  }
}
