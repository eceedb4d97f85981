/*
 * Robolectric shadows take over the entry points of seven payment SDK classes, so that a test
 * picks each provider's answer by setting a static field here. Each @Implementation checks its
 * field first. While the field holds its default (false or null), the method calls the real code
 * through a @Direct reflector interface. Otherwise it answers at once with a fixed result. DocPay
 * and TFBPay also record a paid result during the pay call, and the next getPayResult returns it
 * once. The fields are static and shared by every shadow and test in the run, so a test sets them
 * before it starts a payment and reset() clears them afterwards.
 */
package com.weldeto.namkwong;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.macau.pay.sdk.OpenSdk;
import com.macau.pay.sdk.base.PayResult;
import com.macau.pay.sdk.interfaces.OpenSdkInterfaces;
import com.mo.doc.pay.callback.OnPayCallBack;
import com.mo.doc.pay.util.DocPay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tfb.macau.tfbpaymentsdk.android.ISendPayCallBack;
import com.tfb.macau.tfbpaymentsdk.android.TFBPay;
import com.tfb.macau.tfbpaymentsdk.constant.RejectCode;
import com.tfb.macau.tfbpaymentsdk.model.PayReq;
import com.uepay.sdk.UePayApi;
import com.uepay.sdk.UePayCallback;
import com.uepay.sdk.api.PayRequest;

import cn.com.xib.mf.lusopay.LusoPayCallback;
import cn.com.xib.mf.lusopay.LusoPayManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.util.HashMap;
import java.util.Map;

/**
 * Shadows of the payment SDK stand-ins (which answer unpaid only): a test sets the answer a
 * provider's app would give (installed, paid, a reject or result code). While none is set, the
 * stand-in's own answer runs.
 */
public final class PaymentShadows {
    /**
     * When true, payV2 returns a fixed map and payInterceptorWithUrl takes over URLs containing
     * "alipay"; when false, both run PayTask's own code.
     */
    static boolean aliPaid;
    /**
     * When true, OpenSdk.execute calls the callback straight away with a PayResult built from
     * payInfo, and the real execute is never reached.
     */
    static boolean mPayPaid;
    /** BOC's reject code; "000000" pays. */
    static String bocRejCode;
    /**
     * Written by doPay only on the code "000000", as JSON whose OutTradeNo is the order's
     * SdkTempPrepayId. getPayResult hands it out once and clears it.
     */
    static String bocResult;
    /** TFB's reject code; SUCCESS pays. */
    static Integer tfbRejectCode;
    /**
     * Built by sendPay only when the reject code is SUCCESS, using the request's prepayId.
     * getPayResult returns it once and then clears it.
     */
    static com.tfb.macau.tfbpaymentsdk.model.PayResp tfbResult;
    /**
     * ORed with the real check, so true forces "installed" but false leaves the answer to
     * UePayApi's own code.
     */
    static boolean uePayInstalled;
    /** UePay's result code; "00" pays. */
    static String uePayResultCode;
    /** LusoPay's respCode; "0000" pays. */
    static String lusoRespCode;
    static boolean weChatInstalled;
    /**
     * The last request passed to sendReq of an IWXAPI made while weChatInstalled was true; tests
     * poll it to see what was sent.
     */
    static BaseReq weChatReq;

    /** The extra that stands for WeChat's answer code in an intent to WXPayEntryActivity. */
    static final String WX_ERR_CODE = "_wxapi_baseresp_errcode";
    /** The extra that stands for the authorisation code of WeChat's sign-in answer. */
    static final String WX_AUTH_CODE = "_wxapi_sendauth_resp_code";

    /**
     * Holds only static state and nested types, so it is never instantiated.
     */
    private PaymentShadows() {
    }

    /**
     * Puts every mutable field back to its default, so the next test's SDK calls fall through to
     * the real methods again. Without it, a paid flag or a leftover result from one test would
     * answer the next one.
     */
    static void reset() {
        aliPaid = mPayPaid = uePayInstalled = weChatInstalled = false;
        bocRejCode = bocResult = uePayResultCode = lusoRespCode = null;
        tfbRejectCode = null;
        tfbResult = null;
        weChatReq = null;
    }

    /**
     * Shadows instance methods of PayTask, so it needs the real instance to delegate to.
     */
    @Implements(PayTask.class)
    public static class ShadowPayTask {
        /**
         * Robolectric injects the shadowed PayTask here, and the reflector calls its original
         * methods on this instance.
         */
        @RealObject
        private PayTask real;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
            // The @Direct reflector runs the original payV2 and bypasses this shadow. Calling
            // real.payV2 instead would route back into this method.
            if (!aliPaid) return reflector(PayTaskReflector.class, real).payV2(orderInfo, isShowPayLoading);
            // The answer has three keys: resultStatus "9000" and empty result and memo strings.
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", "");
            result.put("memo", "");
            return result;
        }

        @Implementation
        protected boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
            // Only URLs containing "alipay" are taken over. Any other URL goes to the real method
            // even while aliPaid is set, so ordinary page links keep their usual handling.
            if (!aliPaid || !url.contains("alipay")) {
                return reflector(PayTaskReflector.class, real).payInterceptorWithUrl(url, isShowPayLoading, callback);
            }
            H5PayResultModel model = new H5PayResultModel();
            // returnUrl is set by reflection. Its value is the percent-decoded return_url query
            // parameter, or null when the URL has none.
            ReflectionHelpers.setField(model, "returnUrl", Uri.parse(url).getQueryParameter("return_url"));
            // The callback runs on a new thread, so it arrives after this method has returned
            // true, as an asynchronous SDK answer would. Callers must move any UI work to the main
            // thread themselves.
            new Thread(() -> callback.onPayResult(model)).start();
            return true;
        }
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        Map<String, String> payV2(String orderInfo, boolean isShowPayLoading);

        @Direct
        boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback);
    }

    @Implements(OpenSdk.class)
    public static class ShadowOpenSdk {
        @Implementation
        protected static void execute(Activity activity, String payInfo, OpenSdkInterfaces callback) {
            if (mPayPaid) {
                // Built directly with code "9000", the caller's payInfo and a fixed message, so no
                // real SDK call happens.
                callback.MPayInterfaces(new PayResult("9000", payInfo, "支付成功"));
            } else {
                reflector(OpenSdkReflector.class).execute(activity, payInfo, callback);
            }
        }
    }

    @ForType(OpenSdk.class)
    interface OpenSdkReflector {
        @Static
        @Direct
        void execute(Activity activity, String payInfo, OpenSdkInterfaces callback);
    }

    @Implements(DocPay.class)
    public static class ShadowDocPay {
        @RealObject
        private DocPay real;

        @Implementation
        protected void doPay(JSONObject order, OnPayCallBack callBack) throws JSONException {
            // There are three cases. Null runs the real doPay. "000000" records a result and calls
            // onSuccess. Any other code calls onFailure, which carries the code under _REJCODE.
            if (bocRejCode == null) {
                reflector(DocPayReflector.class, real).doPay(order, callBack);
            } else if ("000000".equals(bocRejCode)) {
                // getString throws JSONException when the order lacks SdkTempPrepayId. The
                // exception leaves doPay before any callback runs, and bocResult stays unset.
                bocResult = new JSONObject().put("OutTradeNo", order.getString("SdkTempPrepayId")).toString();
                callBack.onSuccess(new JSONObject().put("_REJCODE", bocRejCode));
            } else {
                callBack.onFailure(new JSONObject().put("_REJCODE", bocRejCode));
            }
        }

        @Implementation
        protected String getPayResult(Context context) {
            // The result is read and cleared before returning, so only the first call after a paid
            // doPay sees it. Later calls reach the real getPayResult.
            String result = bocResult;
            bocResult = null;
            return result != null ? result : reflector(DocPayReflector.class, real).getPayResult(context);
        }
    }

    @ForType(DocPay.class)
    interface DocPayReflector {
        @Direct
        void doPay(JSONObject order, OnPayCallBack callBack);

        @Direct
        String getPayResult(Context context);
    }

    @Implements(TFBPay.class)
    public static class ShadowTFBPay {
        @RealObject
        private TFBPay real;

        @Implementation
        protected void sendPay(PayReq req, ISendPayCallBack callBack) {
            // Null means no answer has been chosen, so the real sendPay runs and its own callback
            // decides.
            if (tfbRejectCode == null) {
                reflector(TFBPayReflector.class, real).sendPay(req, callBack);
                return;
            }
            // Only SUCCESS records a result. Every non-null code, SUCCESS included, is then passed
            // unchanged to onResult.
            if (tfbRejectCode == RejectCode.SUCCESS) {
                // prepayId is read from the request by reflection, and the response carries code
                // "0000" with a fixed message.
                tfbResult = new com.tfb.macau.tfbpaymentsdk.model.PayResp(ReflectionHelpers.getField(req, "prepayId"),
                        "0000", "支付成功");
            }
            callBack.onResult(tfbRejectCode);
        }

        @Implementation
        protected com.tfb.macau.tfbpaymentsdk.model.PayResp getPayResult(Context context) {
            // Works like the DocPay result: one read, then cleared, then the real getPayResult on
            // any later call.
            com.tfb.macau.tfbpaymentsdk.model.PayResp result = tfbResult;
            tfbResult = null;
            return result != null ? result : reflector(TFBPayReflector.class, real).getPayResult(context);
        }
    }

    @ForType(TFBPay.class)
    interface TFBPayReflector {
        @Direct
        void sendPay(PayReq req, ISendPayCallBack callBack);

        @Direct
        com.tfb.macau.tfbpaymentsdk.model.PayResp getPayResult(Context context);
    }

    @Implements(UePayApi.class)
    public static class ShadowUePayApi {
        @RealObject
        private UePayApi real;

        @Implementation
        protected boolean hasUePayInstalled() {
            // The real check runs only when the flag is false, because || stops early.
            return uePayInstalled || reflector(UePayApiReflector.class, real).hasUePayInstalled();
        }

        @Implementation
        protected void sendPayReq(PayRequest request, UePayCallback callback) {
            if (uePayResultCode == null) {
                reflector(UePayApiReflector.class, real).sendPayReq(request, callback);
            } else {
                // The message depends only on whether the code is "00". Any other code, such as
                // "05", gets the cancelled text together with that code.
                callback.onResult(uePayResultCode, "00".equals(uePayResultCode) ? "支付成功" : "用戶取消支付");
            }
        }
    }

    @ForType(UePayApi.class)
    interface UePayApiReflector {
        @Direct
        boolean hasUePayInstalled();

        @Direct
        void sendPayReq(PayRequest request, UePayCallback callback);
    }

    @Implements(LusoPayManager.class)
    public static class ShadowLusoPayManager {
        @RealObject
        private LusoPayManager real;

        @Implementation
        protected void payByOrder(Activity activity, String orderId, LusoPayCallback callback) {
            // Null runs the real payByOrder. Any set code answers at once.
            if (lusoRespCode == null) {
                reflector(LusoPayManagerReflector.class, real).payByOrder(activity, orderId, callback);
            } else {
                // The JSON is built by string concatenation. For example, code "2001" and orderId
                // "P1" give {"respCode":"2001","platOrderId":"P1"}.
                callback.onResult("{\"respCode\":\"" + lusoRespCode + "\",\"platOrderId\":\"" + orderId + "\"}");
            }
        }
    }

    @ForType(LusoPayManager.class)
    interface LusoPayManagerReflector {
        @Direct
        void payByOrder(Activity activity, String orderId, LusoPayCallback callback);
    }

    /**
     * With WeChat installed: requests are kept, an intent's WX_AUTH_CODE is WeChat's sign-in answer
     * and its WX_ERR_CODE WeChat's pay answer.
     */
    @Implements(WXAPIFactory.class)
    public static class ShadowWXAPIFactory {
        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId) {
            // When not installed, the real factory builds the API, and its own install checks
            // apply.
            if (!weChatInstalled) return reflector(WXAPIFactoryReflector.class).createWXAPI(context, appId);
            // An in-process IWXAPI whose registerApp, isWXAppInstalled and isWXAppSupportAPI
            // always return true, and whose sendReq stores the request in weChatReq.
            return new IWXAPI() {
                @Override
                public boolean registerApp(String id) {
                    return true;
                }

                @Override
                public boolean sendReq(BaseReq req) {
                    weChatReq = req;
                    return true;
                }

                @Override
                public boolean isWXAppInstalled() {
                    return true;
                }

                @Override
                public boolean isWXAppSupportAPI() {
                    return true;
                }

                @Override
                public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                    // The sign-in extra is checked first, so an intent that carries both extras
                    // yields only the SendAuth.Resp.
                    if (intent.hasExtra(WX_AUTH_CODE)) {
                        SendAuth.Resp auth = new SendAuth.Resp();
                        auth.code = intent.getStringExtra(WX_AUTH_CODE);
                        handler.onResp(auth);
                        return true;
                    }
                    // An intent with neither extra returns false, and the handler is not called.
                    if (!intent.hasExtra(WX_ERR_CODE)) return false;
                    PayResp resp = new PayResp();
                    // The default of 0 applies only if the extra cannot be read as an int.
                    resp.errCode = intent.getIntExtra(WX_ERR_CODE, 0);
                    handler.onResp(resp);
                    return true;
                }
            };
        }
    }

    /**
     * Static, like OpenSdkReflector, because createWXAPI is a static factory method.
     */
    @ForType(WXAPIFactory.class)
    interface WXAPIFactoryReflector {
        @Static
        @Direct
        IWXAPI createWXAPI(Context context, String appId);
    }
}
