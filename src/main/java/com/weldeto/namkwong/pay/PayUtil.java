/*
 * Starts a payment from a WebView page and reports the outcome back to the page or to a listener.
 * pay parses the JSON order string by type: "0" becomes a WxResult for the WeChat branch, "1"
 * becomes an Alipay object whose order string goes to the Alipay branch, and any other type does
 * nothing. The Alipay branch runs the SDK call inside an Observable, then reads the order number
 * from the order string's biz_content and calls paySuccess or payFail in the page. The WeChat
 * branch checks the app, builds a PayReq and sends it, and its payment result is not returned
 * here.
 */
package com.weldeto.namkwong.pay;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.weldeto.namkwong.R;
import com.weldeto.namkwong.listener.PayListener;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.util.KLog;
import com.weldeto.namkwong.util.RxUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

/**
 * 发起支付工具类
 */
public class PayUtil {

    private static final String TAG = "PayUtil";

    /**
     * App id of the most recent WeChat payment, overwritten by each wxPay call even when the
     * WeChat app later turns out to be missing.
     */
    public static String _weixinAppID = "";

    public static void pay(WebView view , AppCompatActivity activity, String payvalue, String type, Consumer bindingCommand, PayListener<String> listener) {

        KLog.e(TAG,"准备支付："+payvalue+","+type);

        // Only the WeChat branch is inside try, so a parse or SDK error there becomes
        // listener.onError, while bad Alipay JSON throws out of pay to its caller.
        if ("0".equals(type)){ 
            try{
                wxPay(activity,JSON.parseObject(payvalue, WxResult.class),bindingCommand,listener);
            }catch (Exception ex){
                KLog.e(TAG,ex.getMessage());
                 ex.printStackTrace();
                listener.onError("支付失败");
            }

        }else if ("1".equals(type)){ //支付宝支付
            KLog.e(TAG,"支付宝支付");
            alipayPay(view,activity,JSON.parseObject(payvalue, Alipay.class).getAlipay(),bindingCommand);
        }
    }

    /**
     * 支付宝支付逻辑
     * @param activity
     * @param payresult
     * @param command
     */
    private static void alipayPay(WebView webView , final AppCompatActivity activity, final String payresult, Consumer command) {

        Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, String>> emitter) throws Exception {
                // payV2 blocks until the payment finishes, which is why it runs inside the
                // Observable and not directly; true asks the SDK to show its loading view.
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(payresult, true);
                emitter.onNext(result);
            }
        }).compose(RxUtils.<Map<String, String>>schedulersTransformer()).subscribe(new Consumer<Map<String, String>>() {
            @Override
            public void accept(final Map<String, String> result) throws Exception {
                KLog.e(TAG,"支付完成......");
                PayResult payResult = new PayResult(result);
                String resultInfo = payResult.getResult();

                String resultStatus = payResult.getResultStatus();

                KLog.e(TAG,resultStatus);

                // The order number is taken from the order string, not the SDK result: for
                // "a=1&biz_content=abc&c=2" this yields "abc", which is then URL-decoded and
                // parsed as JSON into AlipayResult.
                String value =getValueByName(payresult,"biz_content");
                try{
                    value = URLDecoder.decode(value,"utf-8");
                }catch (UnsupportedEncodingException ex){
                    ex.printStackTrace();
                }
                AlipayResult alipayResult = JSON.parseObject(value,AlipayResult.class);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {

                    // The order number goes in as a quoted JS literal, and the second argument '1'
                    // is the same type code pay used to choose this branch; the page's return
                    // value is ignored.
                    webView.evaluateJavascript("javascript:paySuccess("+toJsString(alipayResult.getOut_trade_no())+",'1')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                } else {
                    // Any status other than 9000, a cancel included, shows the failure toast and
                    // calls payFail with the same arguments.
                    Toast.makeText(activity,"支付失败",Toast.LENGTH_SHORT).show();
                    webView.evaluateJavascript("javascript:payFail("+toJsString(alipayResult.getOut_trade_no())+",'1')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // The payment or its order string failed: told like a failed payment.
                KLog.e(TAG, throwable.toString());
                Toast.makeText(activity,"支付失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 微信支付逻辑
     *
     * @param activity
     * @param payvalue
     * @param command
     */
    private static void wxPay(final AppCompatActivity activity, final WxResult payvalue, Consumer command,  PayListener<String> payListener) throws Exception {
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, payvalue.getAppId());
        _weixinAppID = payvalue.getAppId();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter){
                // When WeChat is missing or too old, the listener gets the localized error and no
                // request is sent; either way one empty item is emitted, and the subscriber only
                // logs it.
                if (isWXAppInstalledAndSupported(msgApi)) {
                    initWxPayData(msgApi, payvalue);
                } else {
                    payListener.onError(activity.getApplicationContext().getString(R.string.toast_none_wechat));
                }
                emitter.onNext("");
            }
        }).compose(RxUtils.<String>schedulersTransformer()).subscribe(new Consumer<String>(){
            @Override
            public void accept(String s) throws Exception {
                KLog.e(TAG,s);
                KLog.e(TAG,"支付完成......");
            }
        });


    }

    /**
     * 微信接口支付
     *
     */
    private static void initWxPayData(IWXAPI msgApi, WxResult data) {
        KLog.d(TAG,"支付......");
        msgApi.registerApp(data.getAppId());
        PayReq request = new PayReq();
        request.appId = data.getAppId();
        // Kept in a static field of the application class, replacing any earlier order number.
        CustomApplication.wxPayId = data.getOut_trade_no();
        request.partnerId = data.getPartnerId();
        request.prepayId = data.getPrepayId();
        request.nonceStr = data.getNonceStr();
        request.timeStamp = data.getTimeStamp();
        // Constant package value; every other field is copied unchanged from the parsed WxResult.
        request.packageValue = "Sign=WXPay";
        request.sign = data.getSign();
        request.extData = "app data";

        KLog.e(TAG,String.format("appid:%s,partnerId:%s,prepayId:%s,nonceStr:%s,timeStamp:%s,packageValue:%s,sign:%s",request.appId,
                request.partnerId,
                request.prepayId,
                request.nonceStr,
                request.timeStamp,
                request.packageValue ,
                request.sign));
        // sendReq hands the request to the WeChat app, so the payment result arrives later through
        // the SDK's callback path and not through this method.
        msgApi.sendReq(request);

    }


    /**
     * 将文本转换为 JavaScript 字符串字面量
     */
    private static String toJsString(String value) {
        // String.valueOf turns null into the text null, and JSON.toJSONString then quotes and
        // escapes it, so abc becomes "abc" and an embedded quote becomes \" instead of ending the
        // literal.
        return JSON.toJSONString(String.valueOf(value));
    }

    /**
     * 判断是否安装微信且支持API
     */
    public static boolean isWXAppInstalledAndSupported(final IWXAPI msgApi) {
        // Both checks must pass: an installed app whose version does not support the API also
        // gives false.
        boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
                && msgApi.isWXAppSupportAPI();
        return sIsWXAppInstalledAndSupported;
    }

    /**
     * 根据字段名称获取支付信息的值
     * @param url
     * @param name
     * @return
     */
    public static String getValueByName(String url,String name){
        String result = "";
        // Matching is by substring, so the first &-separated item containing name anywhere wins
        // and only the "name=" text is removed from it; with no match the result is empty.
        String[] params = url.split("&");
        for (String item: params){
            if (item.contains(name)){
                result = item.replace(name+"=","");
                break;
            }
        }
        return result;
    }


}
