/*
 * Receives the result of a payment started through the WeChat SDK, reports it to the rest of the
 * app and then closes. onCreate and onNewIntent both pass the launching intent to an IWXAPI, which
 * calls back onReq or onResp on this activity. In onResp, a cancellation goes to the listener held
 * in the companion object, while success and other failures are posted as MessageWrap events on
 * the default EventBus. Every branch of onResp ends in finish().
 */
package com.weldeto.namkwong.wxapi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast

import com.weldeto.namkwong.api.MessageWrap
import com.weldeto.namkwong.pay.PayUtil
import com.tencent.mm.sdk.modelbase.BaseReq
import com.tencent.mm.sdk.modelbase.BaseResp
import com.tencent.mm.sdk.openapi.IWXAPI
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler
import com.tencent.mm.sdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    private var mApi: IWXAPI? = null
    private val TAG = "MicroMsg.SDKSample.WXPayEntryActivity"
    private val TAG1 = "WXPayEntryActivity"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(TAG, "onCreate: ")
        // The IWXAPI is created for every new instance, so each launch gets its own handler bound
        // to this activity.
        mApi = WXAPIFactory.createWXAPI(this, PayUtil._weixinAppID)
        mApi?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Log.e(TAG, "onNewIntent: ")
        // Replacing the stored intent keeps getIntent consistent with the intent that was just
        // handled.
        setIntent(intent)
        mApi?.handleIntent(intent, this)
    }


    override fun onReq(req: BaseReq?) {
        Log.e(TAG, "onReq: " + req?.type)

    }

    override fun onResp(resp: BaseResp?) {
        Log.e(TAG, "onResp: " + resp?.errCode)
        // A null resp makes resp?.type null, so it takes the else branch and only closes the
        // activity.
        when (resp?.type) {
            // pay response
            5 -> {
                // An errCode of -2 tells the cancel listener, if one is set, and closes with no
                // toast and no EventBus post.
                if (resp.errCode == -2) {
                    mListener?.onCancelPay()
                    finish()
                    return
                }
                // Success is not reported to mListener; only subscribers of the default EventBus
                // learn of it, through paySuccess.
                if (resp.errCode == 0) {
                    EventBus.getDefault().post(MessageWrap.getInstance("paySuccess"))

                    finish()
                } else if (resp.errCode == -2) {
                    Toast.makeText(this, "您已取消付款!", Toast.LENGTH_SHORT).show()
                    mListener?.onCancelPay()
                    finish()
                } else {
                    // Any other code is shown in the toast, for example "参数错误-1", and payFail is
                    // posted.
                    Toast.makeText(this, "参数错误" + resp.errCode, Toast.LENGTH_SHORT).show()
                    EventBus.getDefault().post(MessageWrap.getInstance("payFail"))
                    finish()
                }
            }
            else -> {
                finish()
            }

        }
    }


    companion object {
        /**
         * Static, so it stays set across activity instances until setWxPayListener replaces it; it
         * is never cleared here.
         */
        private var mListener: WXPayListener? = null

        fun setWxPayListener(listener: WXPayListener) {
            mListener = listener
        }
    }

    interface WXPayListener {
        fun onCancelPay()
    }
}
