/*
 * Runs a phone-and-password login and applies the outcome on the main thread. When hash is false,
 * it first asks whether the account is cancelled. If it is, it shows the logout dialog and stops
 * before any login call. On success it stores the login flag, type, push alias, token and login
 * id, then routes to the invitation screen or the home screen.
 */
package com.weldeto.namkwong

import android.util.Log
import com.weldeto.namkwong.bean.LoginResponse
import com.weldeto.namkwong.bean.QueryAccountIsCancelResponse
import com.weldeto.namkwong.http.HttpManager
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.util.DialogUtil
import com.weldeto.namkwong.util.ToastUtils
import com.weldeto.namkwong.util.showToast
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal class LoginTask(
    private val hash: Boolean,
    private val quhaoString: Ref.ObjectRef<String>,
    private val phone: String,
    private val activity: LoginActivity,
    private val pwd: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var result: LoginResponse? = null
        // With hash set, the cancellation check is skipped and login runs at once.
        if (hash) {
            result = HttpManager.loginOrRegistSync(quhaoString.element, phone, pwd)
        } else {
            var queryAccountIsCancelResponse: QueryAccountIsCancelResponse? = null
            var i = 0
            // At most six queries run: i is 0 through 5 before each call, and the loop stops early
            // on the first non-null reply or when the scope is cancelled.
            while (scope.isActive && i <= 5) {
                i++
                queryAccountIsCancelResponse =
                    HttpManager.queryAccountIsCancel(quhaoString.element, phone)
                if (queryAccountIsCancelResponse != null) break
            }
            Log.e(activity.TAG, "login: result=${queryAccountIsCancelResponse}")
            if (queryAccountIsCancelResponse?.data == true) {
                scope.launch(Dispatchers.Main) {
                    DialogUtil.dismissDialog()
                    activity.showAppLogoutDialog(
                        queryAccountIsCancelResponse?.msg ?: ""
                    ) {}
                }
                // Returning here means no login request is sent for a cancelled account.
                return
            }
            result = HttpManager.loginOrRegistSync(quhaoString.element, phone, pwd)
        }
        // result may still be null here; it then falls to the else branch, which only closes the
        // dialog.
        scope.launch(Dispatchers.Main) {
            DialogUtil.dismissDialog()
            when {
                result?.isOk == true -> {
                    CustomApplication.isLogin = true
                    var enterType = result?.data?.enterType?.toString()
                    if (enterType == null) {
                        enterType = ""
                    }
                    if (enterType.isNotBlank()) {
                        // A NumberFormatException from setType is printed and login carries on.
                        try {
                            CustomApplication.setType(activity, enterType)
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }
                    }
                    activity.setPushAlisa(result?.data?.id ?: "")
                    CustomApplication.saveToken(
                        activity, result?.data?.token ?: ""
                    )
                    CustomApplication.setLoginId(
                        activity, result?.data?.id ?: ""
                    )
                    // For example, enterType "1" or "1.0" both parse to 1.0 and open the
                    // invitation screen, while blank or other values go to delayIntoHomeActivity.
                    if (enterType.toDoubleOrNull() == 1.0) {
                        DialogUtil.dismissDialog()
                        InvitationActivity.intoActivity(activity)
                    } else {
                        activity.delayIntoHomeActivity()
                    }
                }
                result?.isFirst == true -> {
                    ToastUtils.showShort("首次登錄需要驗證手機號")
                }
                else -> {
                    result?.msg?.let { showToast(it) }
                }
            }
        }
    }

}
