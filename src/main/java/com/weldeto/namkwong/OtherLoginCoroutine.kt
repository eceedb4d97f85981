/*
 * Handles a third-party login in two phases. First, off the main thread, it performs the login
 * request and, if that returns data, checks whether the account is cancelled. Then it switches to
 * the main thread to close the progress dialog and route the user. A cancelled account shows a
 * dialog. Otherwise, a 200 code stores the token and id and moves on. A 301 code opens phone
 * binding, and any other code shows the server message.
 */
package com.weldeto.namkwong

import android.content.Intent
import com.weldeto.namkwong.bean.OtherLoginResponse
import com.weldeto.namkwong.bean.QueryAccountIsCancelResponse
import com.weldeto.namkwong.http.HttpManager
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.util.DialogUtil
import com.weldeto.namkwong.util.ToastUtils
import com.weldeto.namkwong.util.showToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.otherLoginCoroutine(
    type: String,
    account: String,
    activity: LoginActivity
) {
    val response: OtherLoginResponse? = HttpManager.otherLoginSynchronized(type, account)
    var resp: QueryAccountIsCancelResponse?=null
    // The cancel check runs only when the login response carries data; otherwise resp stays null
    // and the login codes decide the outcome.
    response?.data?.let { data ->
        //失败重新获取
        var count = 0
        // count runs 0 through 5, so there are at most six attempts. The loop stops early once a
        // response arrives or the scope is cancelled.
        while (isActive && count <= 5) {
            resp = HttpManager.queryAccountIsCancel(data.areaCode ?: "", data.phone ?: "")
            if (resp != null) break
            count++
        }
    }
    // UI work must run on the main thread, so it is launched as a child of this scope.
    launch(Dispatchers.Main) {
        DialogUtil.dismissDialog()
        if (resp?.data == true) {
            activity.showAppLogoutDialog(resp?.msg ?: "") {
            }
        } else {
            if (response?.code == "200") {
                CustomApplication.saveToken(activity, response?.data?.token ?: "")
                CustomApplication.setLoginId(activity, response?.data?.id ?: "")
                activity.setPushAlisa(response?.data?.id ?: "")
                activity.delayIntoHomeActivity()
            } else if (response?.code == "301") {
                ToastUtils.showShort("首次登錄需要驗證手機號")
                DialogUtil.dismissDialog()
                val intent = Intent(activity, BandPhoneActivity::class.java)
                intent.putExtra("account", account)
                intent.putExtra("type", type)
                activity.startActivity(intent)
            } else {
                response?.msg?.showToast()
                DialogUtil.dismissDialog()
            }
        }
    }
}
