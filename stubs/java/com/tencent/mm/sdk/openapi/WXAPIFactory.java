// Stand-in for the WeChat SDK, old package (com.tencent.mm.sdk.openapi.WXAPIFactory). WeChat is not
// installed here unless a test sets wxAppInstalled. sendReq keeps the request in lastReq and
// returns whether WeChat is installed. handleIntent stands for WeChat's answer: it builds a
// BaseResp from these extras and hands it to the handler:
//   EXTRA_COMMAND_TYPE "_wxapi_command_type" (int: 5 = pay -> PayResp, 1 = auth -> SendAuth.Resp),
//   EXTRA_ERR_CODE "_wxapi_baseresp_errcode" (int), EXTRA_ERR_STR "_wxapi_baseresp_errstr",
//   EXTRA_TRANSACTION "_wxapi_baseresp_transaction", EXTRA_PAY_PREPAY_ID "_wxapi_payresp_prepayid",
//   EXTRA_PAY_EXT_DATA "_wxapi_payresp_extdata", EXTRA_AUTH_CODE "_wxapi_sendauth_resp_token",
//   EXTRA_AUTH_STATE "_wxapi_sendauth_resp_state".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    public static final String EXTRA_PAY_PREPAY_ID = "_wxapi_payresp_prepayid";
    public static final String EXTRA_PAY_EXT_DATA = "_wxapi_payresp_extdata";
    public static final String EXTRA_AUTH_CODE = "_wxapi_sendauth_resp_token";
    public static final String EXTRA_AUTH_STATE = "_wxapi_sendauth_resp_state";
    /** Test switch: whether WeChat counts as installed (default false). */
    public static boolean wxAppInstalled = false;
    /** The last request given to sendReq. */
    public static BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(appId);
    }

    private static final class Api implements IWXAPI {
        private String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return wxAppInstalled;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastReq = req;
            return wxAppInstalled;
        }

        @Override
        public boolean isWXAppInstalled() {
            return wxAppInstalled;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return wxAppInstalled;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) return false;
            BaseResp resp;
            switch (intent.getIntExtra(EXTRA_COMMAND_TYPE, 0)) {
                case 5:
                    PayResp pay = new PayResp();
                    pay.prepayId = intent.getStringExtra(EXTRA_PAY_PREPAY_ID);
                    pay.extData = intent.getStringExtra(EXTRA_PAY_EXT_DATA);
                    resp = pay;
                    break;
                case 1:
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                    auth.state = intent.getStringExtra(EXTRA_AUTH_STATE);
                    resp = auth;
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
