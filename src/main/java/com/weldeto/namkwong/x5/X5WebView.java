/*
 * A WebView with JavaScript and DOM storage enabled and a plain WebViewClient, so links load
 * inside it; subclasses such as X5WebViewSample replace that client afterwards.
 */
package com.weldeto.namkwong.x5;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内网页控件: 一个 android.webkit.WebView, 打开 JavaScript 与 DOM storage
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 页面内的链接留在本控件中打开
        setWebViewClient(new WebViewClient());
    }
}
