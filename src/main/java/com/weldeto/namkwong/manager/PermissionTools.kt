/*
 * Keeps a private SharedPreferences record of permissions that were found not granted, and uses it
 * to decide whether the user must be sent to the system settings. savePermission and the first
 * pass of requestPermission write a true flag for each permission they find not granted
 * (requestPermission only for reject_hint ones). requestPermission then checks the current state
 * of every permission. It returns true, after a toast, only when some permission is still not
 * granted and at least one of the asked permissions already carries a flag.
 */
package com.weldeto.namkwong.manager

import android.content.Context
import android.content.SharedPreferences
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import com.weldeto.namkwong.bean.PermissionType
import com.weldeto.namkwong.mainapp.BaseApp
import com.weldeto.namkwong.permission.checkPermissionResult
import com.weldeto.namkwong.util.ToastUtils

/**
 * 权限持久化存储，使用sp文件存储
 */
object PermissionTools {
    private val TAG: String = PermissionTools.javaClass.simpleName

    /**
     * Opened on first access, so the preference file is only touched once a save or lookup runs.
     */
    private val mSp: SharedPreferences by lazy {
        BaseApp.getApp().getSharedPreferences("permission_config", Context.MODE_PRIVATE)
    }

    fun savePermission(activityCompat: AppCompatActivity, permissions: Array<String>?) {
        val permissionList = arrayListOf<String>()
        permissions?.forEach {
            val testSelfPermission = ContextCompat.checkSelfPermission(activityCompat, it);
            val testRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activityCompat, it);
            Log.e(TAG, "savePermission: for ${activityCompat.checkPermissionResult(it)}==${testSelfPermission}==$testRequestPermissionRationale")
            // Both reject_hint and reject count, so a permission refused with no rationale is
            // flagged as well.
            if (activityCompat.checkPermissionResult(it) != PermissionType.agree) {
                //非同意权限才保存，同意权限直接直接pass
                savePermissionKey(it, true)
            }
        }
    }

    fun requestPermission(activityCompat: AppCompatActivity, permissions: Array<String>?): Boolean {
        //返回值 是否直接跳转系统设置
        var shouldGoSystem = false
        val permissionList = arrayListOf<String>()
        permissions?.forEach {
            // Runs before the decision pass, so a permission refused for the first time in this
            // call is already flagged when the flags are read below.
            if (activityCompat.checkPermissionResult(it) == PermissionType.reject_hint) {
                //已被拒绝过的权限，立即记录到自己的存储中
                savePermissionKey(it, true)
            }
        }
        permissions?.forEach {
            val testSelfPermission = ContextCompat.checkSelfPermission(activityCompat, it);
            val testRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(activityCompat, it);
            Log.e(TAG, "requestPermission: for ${activityCompat.checkPermissionResult(it)}==$it==${testSelfPermission}==$testRequestPermissionRationale")
            when {
                activityCompat.checkPermissionResult(it) != PermissionType.agree -> {
                    //存在未同意的权限
                    shouldGoSystem = true
                }
                else -> {
                }
            }
            // Every permission is collected, granted or not, so the flag lookup below also covers
            // granted ones.
            permissionList.add(it)
        }
        val savePermissionList = arrayListOf<String>()
        permissionList.forEach {
            // Missing keys read as false, and the shown code only ever writes true, so once set a
            // flag stays set.
            if (getPermissionKey(it)) {
                //当前权限项被记录为已拒绝过
                savePermissionList.add(it)
            }
        }
        Log.e(TAG, "requestPermission: ${savePermissionList.isNotEmpty()}==${shouldGoSystem}==${permissions}")
        // Example: B was refused with rationale earlier and flagged, and is now refused without
        // rationale, so the flagged list is [B] and shouldGoSystem is true, which shows the toast
        // and returns true.
        if (savePermissionList.isNotEmpty() && shouldGoSystem) {
            ToastUtils.showShortSafe("權限拒絕申請，請前往系統設置同意該權限")
            return true
        }
        return false
    }

    /**
     * 获取是否申请过权限
     */
    private fun getPermissionKey(key: String): Boolean {
        return mSp.getBoolean(key, false)
    }

    /**
     * 设置是否申请过权限
     */
    private fun savePermissionKey(key: String, isAsked: Boolean) {
        mSp.edit().putBoolean(key, isAsked).apply()
    }
}
