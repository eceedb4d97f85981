/*
 * Classifies one permission for an activity: granted gives agree, denied with a rationale to show
 * gives reject_hint, and any other denial, including one never asked, gives reject.
 */
@file:JvmName("PermissionManagerKt")

package com.weldeto.namkwong.permission

import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import com.weldeto.namkwong.bean.PermissionType

fun AppCompatActivity.checkPermissionResult(value: String): PermissionType {
    return when {
        ContextCompat.checkSelfPermission(this, value) ==
                PackageManager.PERMISSION_GRANTED -> PermissionType.agree
        ActivityCompat.shouldShowRequestPermissionRationale(this, value) -> PermissionType.reject_hint
        else -> PermissionType.reject
    }
}
