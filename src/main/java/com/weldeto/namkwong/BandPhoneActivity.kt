/*
 * Binds a phone number to a third-party account. The spinner keeps mAreaCode current. The code
 * button asks the server to send an SMS code and, on success, starts a countdown that holds the
 * shared mCountDownTimer. The bind button sends the area code, phone, SMS code and the account and
 * type extras to loginBind. On success it stores the session and opens the home page.
 */
package com.weldeto.namkwong

import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.weldeto.namkwong.api.RemoteApi
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.push.TagAliasOperatorHelper
import com.weldeto.namkwong.util.DialogUtil
import com.weldeto.namkwong.util.KLog
import com.weldeto.namkwong.util.RxUtils
import com.weldeto.namkwong.util.ToastUtils

/**
 * Binds a phone number to a third-party account the server does not know yet (otherLogin code
 * "301"). Extras "account" and "type" are the third-party account and its login type.
 */
class BandPhoneActivity : BaseNormalActivity() {

    private val TAG = "BandPhoneActivity"
    /**
     * Starts as the first entry of login_area_codes and then follows the spinner.
     */
    private var mAreaCode = ""
    private var mCountDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_band_phone)
        // A missing extra is sent as an empty string rather than failing here.
        val account = intent.getStringExtra("account") ?: ""
        val type = intent.getStringExtra("type") ?: ""

        val areaCodes = resources.getStringArray(R.array.login_area_codes)
        mAreaCode = areaCodes[0]
        val spinner = findViewById<Spinner>(R.id.sp_area)
        spinner.adapter = ArrayAdapter(this, R.layout.item_spinselect, resources.getStringArray(R.array.login_area_names))
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position comes from the names adapter but indexes the codes array, so
                // login_area_names and login_area_codes must list the same areas in the same
                // order.
                mAreaCode = areaCodes[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        val etPhone = findViewById<EditText>(R.id.et_phone)
        val tvCode = findViewById<TextView>(R.id.yanzhengma)
        // Built once per onCreate, so this screen keeps the client for the server setting read at
        // that moment.
        val api = RetrofitClient.getInstance().create(RemoteApi::class.java)
        tvCode.setOnClickListener {
            DialogUtil.showDialog(this)
            api.sendSms(mAreaCode, etPhone.text.toString().trim())
                .compose(RxUtils.schedulersTransformer())
                .subscribe({ result ->
                    DialogUtil.dismissDialog()
                    // The countdown starts only after the server accepts, so a refused request
                    // leaves the button enabled for another try.
                    if (result.isOk) {
                        startCountDown(tvCode)
                        ToastUtils.showShort("已請求發送驗證碼")
                        findViewById<EditText>(R.id.editTextPwd).requestFocus()
                    } else {
                        result.message?.let { ToastUtils.showShort(it) }
                    }
                }, { e ->
                    KLog.e(TAG, "sendSms: ${e.message}")
                    // A network failure only closes the progress dialog; no message is shown.
                    DialogUtil.dismissDialog()
                })
        }

        findViewById<View>(R.id.btn_bind).setOnClickListener {
            val smsCode = findViewById<EditText>(R.id.editTextPwd).text.toString().trim()
            DialogUtil.showDialog(this)
            api.loginBind(mAreaCode, etPhone.text.toString().trim(), smsCode, account, type)
                .compose(RxUtils.schedulersTransformer())
                .subscribe({ result ->
                    DialogUtil.dismissDialog()
                    if (result.isOk) {
                        // A missing id or token is stored as an empty string, and the sign-in
                        // still goes ahead.
                        val id = result.data?.get("id") ?: ""
                        CustomApplication.saveToken(this, result.data?.get("token") ?: "")
                        CustomApplication.setLoginId(this, id)
                        CustomApplication.isLogin = true
                        TagAliasOperatorHelper.getInstance().setAlias(this, id)
                        // The session values are stored before this call, which finishes this
                        // screen.
                        openHomeAfterSignIn()
                    } else {
                        result.message?.let { ToastUtils.showShort(it) }
                    }
                }, { e ->
                    KLog.e(TAG, "loginBind: ${e.message}")
                    DialogUtil.dismissDialog()
                })
        }
    }

    /**
     * Disabling first and cancelling any earlier timer keeps two countdowns from writing to the
     * same button.
     */
    private fun startCountDown(tvCode: TextView) {
        tvCode.isEnabled = false
        mCountDownTimer?.cancel()
        mCountDownTimer = startCodeCountDown(tvCode)
    }

    override fun onDestroy() {
        // Cancelling stops later ticks from updating the button of a destroyed screen.
        mCountDownTimer?.cancel()
        super.onDestroy()
    }
}
