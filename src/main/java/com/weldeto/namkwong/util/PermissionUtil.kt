/*
 * Requests Android runtime permissions on behalf of an AppCompatActivity and reports the outcome
 * through a Boolean callback. Each entry point first checks the current grant and returns true at
 * once if it is held. Otherwise it shows a usage-instructions dialog fragment while RxPermissions
 * asks the system, and dismisses that fragment when the result arrives. A denial with rationale
 * shows a toast. Any other denial reports false and then uses showDialog to offer a jump to the
 * app's settings. On Android R and later, storage goes through the all-files-access settings
 * screen instead of a runtime prompt.
 */
package com.weldeto.namkwong.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.Window
import android.widget.TextView
import com.weldeto.namkwong.R
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.permission.PermissionManager
import com.weldeto.namkwong.ui.dialog.PermissionUseInstructionsDialog
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * 权限相关工具类
 */
object PermissionUtil {

    /**
     * 权限申请
     *
     * @param activity
     * @param permissionInfo 权限内容
     * @param permissionResultCallback 权限申请结果回调
     */
    @SuppressLint("CheckResult")
    fun requestPermission(
        activity: AppCompatActivity,
        permissionInfo: PermissionInfo,
        permissionResultCallback: ((result: Boolean) -> Unit)
    ) {
        if (permissionInfo == PermissionInfo.EXTERNAL_STORAGE) {
            // On R and later the READ/WRITE runtime prompt is skipped entirely, and only
            // Environment.isExternalStorageManager decides the result.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    permissionResultCallback.invoke(true)
                } else {
                    // The callback gets false before the dialog appears, so a grant made later in
                    // settings is not reported through this call.
                    permissionResultCallback.invoke(false)
                    showDialog(activity, permissionInfo) {
                        requestManageExternalStoragePermission()
                    }
                }
                // Returning here keeps R+ storage requests from reaching the RxPermissions prompt
                // below.
                return
            } else {
                // Below R, both READ and WRITE must already be granted; otherwise control falls
                // through to the runtime request.
                if (PermissionManager.checkPermission(
                        activity,
                        ArrayList(permissionInfo.permissionName.toList())
                    )
                ) {
                    permissionResultCallback.invoke(true)
                    return
                }
            }
        } else if (PermissionManager.checkPermission(
                activity, ArrayList(permissionInfo.permissionName.toList())
            )
        ) {
            permissionResultCallback.invoke(true)
            return
        }

        // The instructions fragment stays on screen during the system prompt, so the user sees why
        // the permission is needed.
        val instructionsDialog = PermissionUseInstructionsDialog.newInstance(
            permissionInfo.instructionsTitle,
            permissionInfo.instructionsContent
        )
        instructionsDialog.show(
            activity.supportFragmentManager,
            "PermissionUseInstructionsDialog"
        )
        // requestEachCombined emits one combined result for all names. granted is true only when
        // every name is granted, so EXTERNAL_STORAGE needs both READ and WRITE. The returned
        // Disposable is not kept, which the CheckResult suppression allows.
        RxPermissions(activity).requestEachCombined(*permissionInfo.permissionName).subscribe {
            // The explanation is dismissed before any callback runs, whatever the outcome.
            instructionsDialog.dismiss()
            if (it.granted) {
                permissionResultCallback.invoke(true)
            } else if (it.shouldShowRequestPermissionRationale) {
                // Denied but the system would still show a rationale, so the next request can
                // prompt again. Only a toast is shown, with the permission title inserted into the
                // prohibit_ format string.
                ToastUtils.showShortSafe(
                    String.format(
                        getString(R.string.prohibit_),
                        permissionInfo.instructionsTitle
                    )
                )
                permissionResultCallback.invoke(false)
            } else {
                // No rationale after a denial means the prompt will not reappear. The confirm
                // action opens this app's details page in system settings, and the result comes
                // back to the activity under request code 0.
                permissionResultCallback.invoke(false)
                showDialog(activity, permissionInfo) {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", activity.packageName, null)
                    intent.data = uri
                    activity.startActivityForResult(intent, 0)
                }
            }
        }
    }

    /**
     * Shows a transparent, undimmed instructions fragment and then stacks a plain Dialog with the
     * refuse layout on top once the fragment is shown. Both buttons dismiss both windows, and
     * confirm runs confirmClick first.
     */
    private fun showDialog(
        activity: AppCompatActivity,
        permissionInfo: PermissionInfo,
        confirmClick: () -> Unit
    ) {
        val instructionsDialog = PermissionUseInstructionsDialog.newInstance(
            permissionInfo.instructionsTitle,
            permissionInfo.instructionsContent
        )
        instructionsDialog.setDimAmount(0.0f)
            .setOutsideTouch(true)
            .setOnDialogShownListener {
                val dialogWindow: Dialog
                val view = View.inflate(activity, R.layout.dialog_permission_refuse, null)
                val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
                val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)
                val tvDesc = view.findViewById<TextView>(R.id.tv_desc)
                // The description fills the permission title into the prohibit_is_go_open format
                // string.
                tvDesc.text = String.format(
                    getString(R.string.prohibit_is_go_open),
                    permissionInfo.instructionsTitle
                )

                dialogWindow = Dialog(activity)
                dialogWindow.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialogWindow.setContentView(view)
                // Not cancelable, so back or outside taps cannot close this dialog alone and leave
                // the fragment behind; only the two buttons close both.
                dialogWindow.setCancelable(false)
                // The transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                dialogWindow.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialogWindow.show()

                tvConfirm.setOnClickListener {
                    confirmClick.invoke()
                    dialogWindow.dismiss()
                    instructionsDialog.dismiss()
                }
                tvCancel.setOnClickListener {
                    dialogWindow.dismiss()
                    instructionsDialog.dismiss()
                }
            }.show(activity.supportFragmentManager, "PermissionUseInstructionsDialog")
    }

    /**
     * 定位权限申请
     */
    @SuppressLint("CheckResult")
    fun requestLocationPermission(activity: AppCompatActivity, permissionResultCallback: ((result: Boolean) -> Unit)) {
        // 判断是否已有权限
        val isHaveFineLocationPermission = PermissionManager.checkPermission(
            activity, Manifest.permission.ACCESS_FINE_LOCATION
        )
        val isHaveCoarseLocationPermission = PermissionManager.checkPermission(
            activity, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // Either fine or coarse location is enough to report success without prompting.
        if (isHaveFineLocationPermission || isHaveCoarseLocationPermission) {
            permissionResultCallback.invoke(true)
            return
        }

        // Only the fine-location entry is requested, but coarse alone is still accepted below.
        val permissionInfo = PermissionInfo.ACCESS_FINE_LOCATION
        val instructionsDialog = PermissionUseInstructionsDialog.newInstance(
            permissionInfo.instructionsTitle,
            permissionInfo.instructionsContent
        )
        instructionsDialog.show(
            activity.supportFragmentManager,
            "PermissionUseInstructionsDialog"
        )
        RxPermissions(activity).requestEachCombined(*permissionInfo.permissionName).subscribe {
            // Grants are re-checked directly rather than read from it.granted, so a grant of only
            // coarse location still reports true.
            val isHaveFineLocationPermissionInner = PermissionManager.checkPermission(
                activity, Manifest.permission.ACCESS_FINE_LOCATION
            )
            val isHaveCoarseLocationPermissionInner = PermissionManager.checkPermission(
                activity, Manifest.permission.ACCESS_COARSE_LOCATION
            )
            // Dismissed before the branches, as in requestPermission.
            instructionsDialog.dismiss()
            if (isHaveFineLocationPermissionInner || isHaveCoarseLocationPermissionInner) {
                permissionResultCallback.invoke(true)
            } else if (it.shouldShowRequestPermissionRationale) {
                ToastUtils.showShortSafe(
                    String.format(
                        getString(R.string.prohibit_),
                        permissionInfo.instructionsTitle
                    )
                )
                permissionResultCallback.invoke(false)
            } else {
                permissionResultCallback.invoke(false)
                showDialog(activity, permissionInfo) {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", activity.packageName, null)
                    intent.data = uri
                    activity.startActivityForResult(intent, 0)
                }
            }
        }
    }

    /** 跳转到 **所有文件** 界面 */
    fun requestManageExternalStoragePermission() {
        // The first attempt carries no package data. Because the application context starts it,
        // FLAG_ACTIVITY_NEW_TASK is required.
        val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            CustomApplication.sInstances.startActivity(intent)
        } catch (e: Exception) {
            // If the plain intent throws, a second one is sent with a package: URI for this app.
            // An exception from this retry is not caught here.
            val localIntent = Intent()
            localIntent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
            localIntent.data = Uri.parse("package:${CustomApplication.sInstances.packageName}")
            localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            CustomApplication.sInstances.startActivity(localIntent)
        }
    }

    /**
     * 权限申请中提取的各项权限内容相关参数，使用时添加
     *
     * @property instructionsTitle 权限用途说明标题
     * @property instructionsContent 权限用途说明内容
     * @property permissionName 权限常量名【”android.Manifest.permission.xxx“】，
     *                          若一项权限包含多个权限常量名，全部添加
     */
    enum class PermissionInfo(
        val instructionsTitle: String,
        val instructionsContent: String,
        vararg val permissionName: String
    ) {
        /**
         * The constructor arguments, including every getString call, are evaluated once when the
         * enum class is initialized, and the titles are kept for the life of the process.
         */
        CAMERA(
            getString(R.string.camera_permission_title), getString(R.string.camera_permission_content),
            Manifest.permission.CAMERA
        ),
        /**
         * Both names are requested together through the vararg and are spread into RxPermissions
         * as one combined request.
         */
        EXTERNAL_STORAGE(
            getString(R.string.storage_permission_title), getString(R.string.storage_permission_content),
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ),
        /**
         * Entry point for requestLocationPermission, which also checks ACCESS_COARSE_LOCATION even
         * though only fine location is listed here.
         */
        ACCESS_FINE_LOCATION(
            getString(R.string.location_permission_title), getString(R.string.location_permission_content),
            Manifest.permission.ACCESS_FINE_LOCATION
        );
    }
}
