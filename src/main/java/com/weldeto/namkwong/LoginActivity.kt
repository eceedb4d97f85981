package com.weldeto.namkwong

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.tencent.mm.sdk.modelbase.BaseReq
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.modelmsg.SendAuth
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler
import com.tencent.mm.sdk.openapi.WXAPIFactory
import com.weldeto.namkwong.api.MessageWrap
import com.weldeto.namkwong.api.RemoteApi
import com.weldeto.namkwong.push.TagAliasOperatorHelper
import com.weldeto.namkwong.ui.dialog.AppLogoutDialog
import com.weldeto.namkwong.util.DialogUtil
import com.weldeto.namkwong.util.KLog
import com.weldeto.namkwong.util.RxUtils
import com.weldeto.namkwong.util.ToastUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Phone and SMS-code sign-in, plus WeChat sign-in. The network work runs in the helpers
 * VerificationCodeSender, LoginTask and otherLoginCoroutine on an IO scope; they call back here.
 */
class LoginActivity : BaseNormalActivity(), IWXAPIEventHandler {

    val TAG: String = "LoginActivity"

    /** Set by DelayedHomeLaunch once the sign-in has gone through. */
    var isLoginSuccess: Boolean = false

    /** Area code sent to the server ("853", "852", "86"), following the spinner. */
    private val quhaoString = Ref.ObjectRef<String>()
    private var mCountDownTimer: CountDownTimer? = null
    private var mWxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        val areaCodes = resources.getStringArray(R.array.login_area_codes)
        quhaoString.element = areaCodes[0]
        val spinner = findViewById<Spinner>(R.id.sp_area)
        spinner.adapter = SpinSelectAdapter(this, resources.getStringArray(R.array.login_area_names))
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                quhaoString.element = areaCodes[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        val etPhone = findViewById<EditText>(R.id.et_phone)
        findViewById<TextView>(R.id.yanzhengma).setOnClickListener {
            DialogUtil.showDialog(this)
            IoScopeFactory().launch(block = VerificationCodeSender(quhaoString, etPhone.text.toString().trim(), this))
        }
        findViewById<View>(R.id.btn_login).setOnClickListener {
            val pwd = findViewById<EditText>(R.id.editTextPwd).text.toString().trim()
            DialogUtil.showDialog(this)
            IoScopeFactory().launch(block = LoginTask(false, quhaoString, etPhone.text.toString().trim(), this, pwd))
        }
        findViewById<View>(R.id.tv_wx_login).setOnClickListener { wxLogin() }
    }

    /**
     * Asks WeChat for an authorisation code; the answer comes back through onNewIntent/onResp.
     */
    private fun wxLogin() {
        val appId = getString(R.string.wx_login_app_id)
        val api = WXAPIFactory.createWXAPI(this, appId)
        if (!api.isWXAppInstalled()) {
            ToastUtils.showShort(getString(R.string.login_wx_not_installed))
            return
        }
        mWxApi = api
        api.registerApp(appId)
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = TAG
        api.sendReq(req)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        mWxApi?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    /**
     * A granted authorisation code is exchanged for the WeChat account (openid), which then signs
     * in through otherLoginCoroutine.
     */
    override fun onResp(resp: BaseResp?) {
        if (resp !is SendAuth.Resp || resp.errCode != 0) return
        DialogUtil.showDialog(this)
        RetrofitClient.getInstance().create(RemoteApi::class.java)
            .access_token(getString(R.string.wx_login_app_id), getString(R.string.wx_login_app_secret), resp.code)
            .compose(RxUtils.schedulersTransformer())
            .subscribe({ map ->
                val openid = map["openid"]
                if (openid.isNullOrBlank()) {
                    DialogUtil.dismissDialog()
                    ToastUtils.showShort(map["errmsg"] ?: getString(R.string.login_wx_failed))
                } else {
                    IoScopeFactory().launch { otherLoginCoroutine(WX_LOGIN_TYPE, openid, this@LoginActivity) }
                }
            }, { e ->
                KLog.e(TAG, "access_token: ${e.message}")
                DialogUtil.dismissDialog()
                ToastUtils.showShort(getString(R.string.login_wx_failed))
            })
    }

    /**
     * Counts down on the code button; VerificationCodeSender disables it, and it is enabled again
     * when the count ends.
     */
    fun getCode() {
        val tvCode = findViewById<TextView>(R.id.yanzhengma)
        mCountDownTimer?.cancel()
        mCountDownTimer = startCodeCountDown(tvCode)
    }

    fun showAppLogoutDialog(msg: String, call: () -> Unit) {
        AppLogoutDialog(this, msg).setSubmitListener(AppLogoutSubmitListener(call)).show()
    }

    fun setPushAlisa(alias: String) {
        TagAliasOperatorHelper.getInstance().setAlias(this, alias)
    }

    /**
     * Closes the HomeActivity already open, then opens a new one and closes this screen.
     */
    fun delayIntoHomeActivity() {
        EventBus.getDefault().post(MessageWrap.getInstance("EVENT_FINISH_HOME"))
        GlobalScope.launch(Dispatchers.Main, block = DelayedHomeLaunch(this))
    }

    override fun onDestroy() {
        mCountDownTimer?.cancel()
        super.onDestroy()
    }

    companion object {
        /** Third-party login type sent to the server for a WeChat account. */
        const val WX_LOGIN_TYPE = "wx"
    }
}
