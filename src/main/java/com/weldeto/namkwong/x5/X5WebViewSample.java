/*
 * Sets up the shared page control: the constructor swaps in X5WebViewClient and one
 * X5WebChromeClient instance and exposes the object names hosts register bridges under. A web file
 * input takes two steps: the chrome client hands the result callback to a registered listener,
 * then posts an EventBus message so the hosting screen opens its picker.
 */
package com.weldeto.namkwong.x5;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.weldeto.namkwong.api.MessageWrap;

import org.greenrobot.eventbus.EventBus;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 首页、外链页、合作方页面使用的网页控件: 注册 JS 接口的名字, 页面加载由 X5WebViewClient 处理,
 * 网页选择文件交给 X5WebChromeClient
 */
public class X5WebViewSample extends X5WebView {

    /** 首页 X5JS 及外链页 ExternalJS 的 JS 对象名 */
    private final String x5JSName = "X5JS";
    /** 合作方页面 (ThirdPartyWebActivity) 的 JS 对象名 */
    private final String x5JSPayName = "X5JSPay";
    private final X5WebChromeClient mWebChromeClient = new X5WebChromeClient();

    public X5WebViewSample(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new X5WebViewClient());
        setWebChromeClient(mWebChromeClient);
    }

    public String getX5JSName() {
        return x5JSName;
    }

    public String getX5JSPayName() {
        return x5JSPayName;
    }

    /**
     * Returns the constructor's instance, so a host can call setFileChooseListener on it.
     */
    @Override
    public X5WebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    public static class X5WebChromeClient extends WebChromeClient {

        private Function1<? super ValueCallback<Uri[]>, Unit> mFileChooseListener;

        public void setFileChooseListener(Function1<? super ValueCallback<Uri[]>, Unit> listener) {
            mFileChooseListener = listener;
        }

        /**
         * 网页 input type=file: 回调交给页面所在的 Activity, 再通知它打开选择 (argInt 1 = 拍照)
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (mFileChooseListener != null) {
                mFileChooseListener.invoke(filePathCallback);
            }
            MessageWrap wrap = MessageWrap.getInstance("com.weldeto.nkwong.WEB_CHOOSE_FILE");
            // argInt is set to 1 only when the page's input asks for capture.
            if (fileChooserParams != null && fileChooserParams.isCaptureEnabled()) {
                wrap.setArgInt(1);
            }
            EventBus.getDefault().post(wrap);
            // Returning true tells WebView the chooser is handled, so filePathCallback must later
            // be answered by whoever received it.
            return true;
        }
    }
}
