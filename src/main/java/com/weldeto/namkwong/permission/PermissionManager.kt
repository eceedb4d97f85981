/*
 * Runs runtime permission requests and passes each outcome to every registered listener.
 * requestPermission sorts the permissions into granted ones and ones to ask for. When none need
 * asking, listeners are told at once. Otherwise a PermissionBean holding the request code is
 * queued and the system dialog is shown. The activity must forward its result to
 * onRequestPermissionsResult. That method takes the first queued bean with the same code, checks
 * each asked permission again, removes the bean and sends the denied list to all listeners.
 */
package com.weldeto.namkwong.permission

import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.weldeto.namkwong.bean.PermissionBean
import com.weldeto.namkwong.mainapp.CustomApplication
import java.lang.ref.WeakReference

/**
 * 权限管理器
 */
object PermissionManager {

    private val TAG: String = javaClass.simpleName
    private var mContext: Application? = null
    private val mListenerList: ArrayList<PermissionListener> = arrayListOf()
    private val mPermissionMap: ArrayList<PermissionBean> = arrayListOf()
    /**
     * Weak, so a finished activity is not kept alive; each request overwrites it, so results are
     * checked against the most recent activity.
     */
    private var mActivity: WeakReference<AppCompatActivity> = WeakReference(null)

    fun init(context: Application) {
        mContext = context
    }

    fun addPermissionListener(listener: PermissionListener) {
        // Removing first keeps at most one copy and moves a re-added listener to the end of the
        // notification order.
        mListenerList.remove(listener)
        mListenerList.add(listener)
    }

    fun removePermissionListener(listener: PermissionListener) {
        // Drops every entry equal to the listener by rebuilding the list.
        ArrayList(mListenerList.filter { it != listener }).let { list ->
            mListenerList.clear()
            mListenerList.addAll(list)
        }
    }

    fun requestPermission(code: Int, activity: AppCompatActivity, permissionList: ArrayList<String>) {
        mActivity = WeakReference(activity)
        // Below Android M permissions are granted at install, so listeners get an empty list
        // without any check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mListenerList.forEach {
                it.onPermissionResult(code, arrayListOf())
            }
            return
        }
        val permissionBean = PermissionBean()
        permissionList.forEach {
            if (ContextCompat.checkSelfPermission(activity, it) ==
                    PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "requestPermission: $it 权限已经授予")
                permissionBean.agreePermissionList.add(it)
            } else {
                // A rationale means the user refused before but may still be asked, so such
                // permissions are asked again too.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, it)) {
                    Log.e(TAG, "requestPermission: $it 权限被拒绝过，可以再次申请")
                    permissionBean.requestPermissionList.add(it)
                } else {
                    Log.e(TAG, "requestPermission: $it  权限可以申请")
                    permissionBean.requestPermissionList.add(it)
                }
            }
        }
        if (permissionBean.requestPermissionList.isEmpty()) {
            mListenerList.forEach {
                // No request is needed, so listeners get the new bean's reject list, which nothing
                // here has filled.
                it.onPermissionResult(code, permissionBean.rejectPermissionList)
            }
        } else {
            permissionBean.requestCode = code
            mPermissionMap.add(permissionBean)
            // requestPermissions takes an array, so the list is copied into one of the same size.
            val temp = arrayOfNulls<String>(permissionBean.requestPermissionList.size)
            permissionBean.requestPermissionList.forEachIndexed { index, s ->
                temp[index] = s
            }
            Log.e(TAG, "requestPermission: 请求权限 ${permissionBean.requestPermissionList}")
            // The answer arrives later through the activity's result callback, which must call
            // onRequestPermissionsResult with this code for listeners to hear of it.
            ActivityCompat.requestPermissions(activity, temp, permissionBean.requestCode)
        }
    }

    fun checkPermission(activity: AppCompatActivity, value: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, value) == PackageManager.PERMISSION_GRANTED
    }

    fun checkPermission(activity: AppCompatActivity, value: ArrayList<String>): Boolean {
        // Returns false at the first permission not granted; an empty list gives true.
        value.forEach {
            if (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun checkPermission(value: String): Boolean {
        // Uses the application context, so it can be called without an activity.
        return ContextCompat.checkSelfPermission(CustomApplication.getContext(), value) == PackageManager.PERMISSION_GRANTED
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        Log.e(TAG, "onRequestPermissionsResult: code=$requestCode,perSize=$permissions")
        // If the activity has been collected, nothing is reported and the bean stays queued.
        mActivity.get()?.let { activity ->
            loop@ for (bean in mPermissionMap) {
                // The oldest unanswered bean with a matching code is used.
                if (bean.requestCode == requestCode) {

                    // The grantResults array is not read; each permission's current state is
                    // queried again instead.
                    bean.requestPermissionList.forEach {
                        if (ContextCompat.checkSelfPermission(activity, it) ==
                                PackageManager.PERMISSION_GRANTED) {
                            //已经授权的不计入拒绝列表
                            bean.resultAgreePermissionList.add(it)
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, it)) {
                                Log.e(TAG, "onRequestPermissionsResult: $it 权限被拒绝并且不允许在申请权限")
                                bean.rejectPermissionList.add(it)
                            } else {
                                Log.e(TAG, "onRequestPermissionsResult: $it  权限被拒绝")
                                bean.rejectPermissionList.add(it)
                            }
                        }
                    }
                    // The bean is answered once, so a later request with the same code gets its own.
                    mPermissionMap.remove(bean)
                    mListenerList.forEach {
                        it.onPermissionResult(bean.requestCode, bean.rejectPermissionList)
                    }
                    // Leaving right after the removal also keeps the for loop from stepping on
                    // past the changed list.
                    break@loop
                }
            }
        }
    }

    /**
     * Every listener hears every code, so each must filter by code; an empty list means all asked
     * permissions were granted.
     */
    interface PermissionListener {
        fun onPermissionResult(code: Int, errorPermissionList: ArrayList<String>)
    }
}
