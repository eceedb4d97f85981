/*
 * Controls page loading in the app's WebView. It decides which navigations leave the WebView:
 * non-http schemes go to other apps, WeChat Pay pages get a Referer header, and Alipay H5 pay goes
 * through the Alipay SDK. When a page finishes, it pushes start-up and login data into the page.
 * When loading fails, it shows a local error page or an SSL choice dialog. Both
 * shouldOverrideUrlLoading overloads pass navigation into interceptedH5Pay, which runs its checks
 * in a fixed order. onPageFinished shares the CustomApplication flags isSet and isLogin and posts
 * a load-finished event on EventBus. The WebView's context must be an AppCompatActivity for the
 * Alipay and SSL paths.
 */
package com.weldeto.namkwong.x5;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.weldeto.namkwong.ExternalWebActivity;
import com.weldeto.namkwong.HomeActivity;
import com.weldeto.namkwong.R;
import com.weldeto.namkwong.api.MessageWrap;
import com.weldeto.namkwong.mainapp.BaseApp;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.ui.dialog.SSLErrorDialog;
import com.weldeto.namkwong.util.KLog;
import com.weldeto.namkwong.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class X5WebViewClient extends WebViewClient {
    private static final String TAG = "X5WebViewClient";
    public OnPageChangeListener listener;

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        KLog.d(TAG, "onPageStarted");
    }

    /**
     * isSetUrl lets the token branch in onPageFinished run at most once per client instance.
     * isFirst does the same for the localStorage privacy check.
     */
    private boolean isSetUrl = false;
    private boolean isFirst = true;

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        KLog.d(TAG, "onPageFinished");
        String token = CustomApplication.getToken_2(webView.getContext());
        // CustomApplication.isSet is process-wide, so onStart with a fixed version string is
        // injected only after the first page that any client finishes.
        if (!CustomApplication.isSet) {
            if (webView != null) {
                /*延迟一秒再调用*/
                webView.postDelayed(() -> webView.loadUrl("javascript:onStart('2.9.10')"), 1000);
            }
            CustomApplication.isSet = true;
        }
        if (!TextUtils.isEmpty(token)) {
            if (!isSetUrl) {
                KLog.d(TAG, "onPageFinished: " + token);
                isSetUrl = true;
                // enterType is injected after one second only if a token exists, this client has
                // not handled the token yet, and isLogin is set. isLogin is then cleared so later
                // pages skip this step.
                if (CustomApplication.isLogin) {
                    KLog.d(TAG, "enterType: " + CustomApplication.getType(webView.getContext()));
                    webView.postDelayed(() -> webView.loadUrl("javascript:enterType('" + CustomApplication.getType(webView.getContext()) + "')"), 1000);
                    CustomApplication.isLogin = false;
                }
            }
        }
        // Every finished page, including the local error page, is announced on EventBus with its
        // url as the argument.
        MessageWrap wrap = MessageWrap.getInstance("com.weldeto.nkwong.EVENT_CLIENT_LOAD_FINISH");
        wrap.setArg(url);
        EventBus.getDefault().post(wrap);
        // Runs once per client while the privacy policy is not yet accepted. evaluateJavascript
        // returns the result JSON-encoded, so a missing 'home' key arrives as the string "null".
        // Any other value marks the policy accepted and starts the app's services.
        if (isFirst && !BaseApp.Companion.getPrivacyPolicy()) {
            isFirst = false;
            webView.evaluateJavascript("window.localStorage.getItem('home');", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null && !value.equals("null")) {
                        BaseApp.Companion.setPrivacyPolicy(true);
                        CustomApplication.sInstances.initService();
                    }
                }
            });
        }
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
        KLog.d(TAG, "onLoadResource:" + url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Each navigation that passes through here resets the cache mode to LOAD_DEFAULT before it
        // is routed.
        view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        String url = null;
        if (request.getUrl() != null) {
            url = request.getUrl().toString();
        }
        if (url == null) {
            return false;
        }
        return interceptedH5Pay(view, url);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;

        }
        return interceptedH5Pay(view, url);
    }

    /**
     * The checks run in order: non-http(s) schemes first, then WeChat Pay, then the Alipay SDK. A
     * url that none of them claims is loaded by hand in this WebView, and true is returned. If one
     * of the steps throws and the error matches a missing-app case, a toast is shown and true is
     * still returned. Any other failure returns false, so the WebView loads the url itself.
     */
    private boolean interceptedH5Pay(WebView view, String url) {
        try {
            if (openSchemeView(view, url)) return true;
            if (wxH5PayIntercepted(view, url)) return true;
            boolean isInterceptedPay = interceptedAliH5Pay(view, url);
            if (!isInterceptedPay) {
                view.loadUrl(url);
            }
            return true;
        } catch (Exception e) {
            if (uninstallAliPayApp(e)) return true;
            e.printStackTrace();
        }

        return false;
    }

    /*是否打开一个视图*/
    private boolean openSchemeView(WebView view, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            view.getContext().startActivity(intent);
            KLog.i("AliPay Interceptor startActivity url:" + url);
            return true;
        }
        return false;
    }

    /*微信支付*/
    private boolean wxH5PayIntercepted(WebView view, String url) {
        // The Referer keeps only the scheme and host of the current page, without path or query,
        // and is sent as an extra header with the pay url.
        if (url.contains("https://wx.tenpay.com")) {
            Uri uri = Uri.parse(view.getUrl());
            String host = uri.getHost();
            String scheme = uri.getScheme();
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Referer", scheme + "://" + host);
            view.loadUrl(url, extraHeaders);
            return true;
        }
        return false;
    }

    /*第三方App未安装*/
    private boolean uninstallAliPayApp(Exception e) {
        String message = e.getMessage();
        // Only ActivityNotFoundException is handled. Its message is checked against scheme or
        // package substrings, and the first match picks the toast. Any other exception, or a
        // message that matches nothing, returns false.
        if (e instanceof ActivityNotFoundException) {
            if (!TextUtils.isEmpty(message) && message.contains("alipaymo")) {
                ToastUtils.showLongSafe(R.string.uninstall_ali_app);
                return true;
            }
            if (message.contains("weixin")) {
                ToastUtils.showLongSafe(R.string.uninstall_wx_app);
                return true;
            }
            if (message.contains("com.huawei.appmarket")) {
                ToastUtils.showLongSafe(R.string.uninstall_hw_app);
                return true;
            }
            if (message.contains("xiaomi")) {
                ToastUtils.showLongSafe(R.string.uninstall_xm_app);
                return true;
            }
        }
        return false;
    }

    private boolean interceptedAliH5Pay(final WebView view, String url) {
        // 使用 PayTask 类来对URL做一次校验，拦截支付宝H5支付
        final Context context = view.getContext();
        final AppCompatActivity activity;
        // Both branches cast to AppCompatActivity. A WebView with a context that is not an
        // activity throws ClassCastException here, and interceptedH5Pay turns that into false.
        if(context instanceof HomeActivity) {
            activity = (HomeActivity) context;
        } else{
            activity = (AppCompatActivity) context;
        }
        PayTask task = new PayTask(activity);
        // payInterceptorWithUrl returns true when the SDK takes over the url. The return url, if
        // there is one, is loaded through runOnUiThread because WebView calls must run on the UI
        // thread.
        return task.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel result) {
                final String url = result.getReturnUrl();
                if (!TextUtils.isEmpty(url)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl(url);
                            KLog.i("AliPay Interceptor view:=" + view + " \nurl:=" + url + " \ncontext:=" + context);
                        }
                    });

                }
            }
        });
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        // For any other failure, the bundled networkError.html replaces the page, unless the
        // ignore rule below applies.
        if (failingUrl.startsWith("https://app.namkwong.com.mo/resources/download")) {
            return;
        }
        //忽略ERR_UNKNOWN_URL_SCHEME及支付宝相关的错误
        if (!(description.equals("net::ERR_UNKNOWN_URL_SCHEME") || failingUrl.contains("alipay"))) {
            //自定义网络异常界面
            webView.loadUrl("file:///android_asset/web/networkError.html");
        }
    }


    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        Uri uri = webResourceRequest.getUrl();
        if (uri.toString().startsWith("https://app.namkwong.com.mo/resources/download")) {
            return;
        }
        KLog.e(TAG, "onReceivedError: " + "url:=" + uri + " getMethod:=" + webResourceRequest.getMethod() + " toString " + webResourceRequest);
        // Unlike the older overload, this one replaces the page only when the main frame fails, so
        // a broken image or script never swaps in the error page.
        if (!webResourceRequest.isForMainFrame()) return;
        KLog.e(TAG, "onReceivedError: " + "isForMainFrame");
        //忽略ERR_UNKNOWN_URL_SCHEME及支付宝相关的错误
        if (!(webResourceError.getDescription().equals("net::ERR_UNKNOWN_URL_SCHEME") || uri.toString().contains("alipay"))) {
            //自定义网络异常界面
            webView.loadUrl("file:///android_asset/web/networkError.html");
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The load waits for the user's choice: continuing calls proceed and cancelling aborts.
        // The context cast supplies the fragment manager that shows the dialog.
        SSLErrorDialog.newInstance(null).setOnChooseListener(new SSLErrorDialog.OnChooseListener() {
            @Override
            public void onContinue() {
                handler.proceed();
            }

            @Override
            public void onCancel() {
                handler.cancel();
            }
        }).show(((AppCompatActivity) view.getContext()).getSupportFragmentManager(), "SSLErrorDialog");
    }

    public interface OnPageChangeListener {
        void onPageFinished(WebView view, String url);
    }
}
