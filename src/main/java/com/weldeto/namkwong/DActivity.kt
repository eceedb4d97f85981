package com.weldeto.namkwong

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import cn.jiguang.privates.push.api.JPushPrivatesApi
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.push.ExampleUtil

/**
 * Debug screen: app version, push registration id, signed-in login id and the server the app
 * talks to.
 */
class DActivity : BaseNormalActivity() {

    companion object {
        fun intoActivity(context: Context) {
            context.startActivity(Intent(context, DActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_d)
        // getInstance() reads the current server setting, IMAGE_URL holds its base URL.
        RetrofitClient.getInstance()
        findViewById<TextView>(R.id.tv_version).text = getString(R.string.d_version, ExampleUtil.GetVersion(this))
        findViewById<TextView>(R.id.tv_registration_id).text =
            getString(R.string.d_registration_id, JPushPrivatesApi.getRegistrationID(this) ?: "")
        findViewById<TextView>(R.id.tv_login_id).text =
            getString(R.string.d_login_id, CustomApplication.getLoginId(this) ?: "")
        findViewById<TextView>(R.id.tv_server).text = getString(R.string.d_server, RetrofitClient.IMAGE_URL ?: "")
    }
}
