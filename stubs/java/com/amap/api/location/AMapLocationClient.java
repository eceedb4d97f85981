// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationClient). There is no AMap
// service: startLocation() hands "no fix" (error code 12, empty address) to the listener on the
// main thread.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class AMapLocationClient {
    static boolean sPrivacyContains;
    static boolean sPrivacyShow;
    static boolean sPrivacyAgree;

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private WebView assistantWebView;
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private static AMapLocation noFix() {
        AMapLocation location = new AMapLocation("lbs");
        location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        return location;
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        sPrivacyContains = isContains;
        sPrivacyShow = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        sPrivacyAgree = isAgree;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Kept: with the SDK this lets the page's H5 location requests use the native client. */
    public void startAssistantLocation(WebView webView) {
        assistantWebView = webView;
    }

    public void stopAssistantLocation() {
        assistantWebView = null;
    }

    public void startLocation() {
        started = true;
        final AMapLocation fix = noFix();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (started && listener != null) listener.onLocationChanged(fix);
        });
    }

    public void stopLocation() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** The client is done with: it stops and lets go of its listener. */
    public void onDestroy() {
        started = false;
        listener = null;
    }
}
