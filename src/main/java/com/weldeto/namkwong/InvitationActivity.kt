/*
 * Submits an invitation code for the signed-in account. On each press, verifyInvitedCode runs
 * first and addInviteUser is chained after it only if the check succeeds. The final reply either
 * opens the home page or shows the server's message. Both calls use the token stored at sign-in.
 */
package com.weldeto.namkwong

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.weldeto.namkwong.api.RemoteApi
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.util.DialogUtil
import com.weldeto.namkwong.util.KLog
import com.weldeto.namkwong.util.RxUtils
import com.weldeto.namkwong.util.ToastUtils
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Shown after the first sign-in of a new account (enterType 1): the user enters an invitation
 * code, which is checked and then recorded against the signed-in account before going home.
 */
class InvitationActivity : BaseNormalActivity() {

    private val TAG = "InvitationActivity"

    companion object {
        fun intoActivity(context: Context) {
            context.startActivity(Intent(context, InvitationActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitation)

        // The token, the client and the body are built on each press, so a press after a server or
        // token change uses the new values.
        findViewById<View>(R.id.btn_submit).setOnClickListener {
            val code = findViewById<EditText>(R.id.et_invite_code).text.toString().trim()
            val appToken = CustomApplication.getToken_2(this)
            val api = RetrofitClient.getInstance().create(RemoteApi::class.java)
            // The body is {"inputCode": code}; an empty field is still sent as an empty string.
            val body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"),
                JSONObject().put("inputCode", code).toString()
            )
            DialogUtil.showDialog(this)
            // The code is recorded only after the check has accepted it.
            api.verifyInvitedCode(appToken, code)
                .flatMap { checked ->
                    if (checked.isOk) api.addInviteUser(appToken, body) else Observable.just(checked)
                }
                .compose(RxUtils.schedulersTransformer())
                .subscribe({ result ->
                    DialogUtil.dismissDialog()
                    // This is true only when both the check and the recording succeeded; a refused
                    // check arrives here as its own reply.
                    if (result.isOk) {
                        openHomeAfterSignIn()
                    } else {
                        // The message comes from whichever call refused, the check or the
                        // recording.
                        result.message?.let { ToastUtils.showShort(it) }
                    }
                }, { e ->
                    KLog.e(TAG, "invite: ${e.message}")
                    // An error from either call lands here; the screen stays open so the code can
                    // be submitted again.
                    DialogUtil.dismissDialog()
                })
        }
    }
}
