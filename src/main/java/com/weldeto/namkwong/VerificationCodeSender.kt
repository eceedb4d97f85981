/*
 * Requests an SMS verification code for the area code in quhaoString and the phone number, then
 * handles the reply on the main thread. quhaoString.element is read when the call runs, so later
 * changes to it are seen. The loading dialog is always dismissed. Success starts the code step and
 * focuses the code field, a first-login reply shows a fixed toast, and anything else shows the
 * server message.
 */
package com.weldeto.namkwong

import android.widget.EditText
import android.widget.TextView
import com.weldeto.namkwong.http.HttpManager
import com.weldeto.namkwong.util.DialogUtil
import com.weldeto.namkwong.util.ToastUtils
import com.weldeto.namkwong.util.showToast
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class VerificationCodeSender(
    private val quhaoString: Ref.ObjectRef<String>,
    private val phone: String,
    private val activity: LoginActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val result = HttpManager.sendSmsSynchronized(quhaoString.element, phone)
        scope.launch(Dispatchers.Main) {
            DialogUtil.dismissDialog()
            when {
                result?.isOk == true -> {
                    activity.getCode()
                    activity.findViewById<TextView>(R.id.yanzhengma).isEnabled = false
                    ToastUtils.showShort("已請求發送驗證碼")
                    activity.findViewById<EditText>(R.id.editTextPwd).requestFocus()
                }
                result?.isFirst == true -> {
                    ToastUtils.showShort("首次登錄需要驗證手機號")
                }
                else -> {
                    // A null result lands here and shows nothing beyond closing the dialog.
                    result?.message?.let { showToast(it) }
                }
            }
        }
    }
}
