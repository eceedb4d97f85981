/*
 * Reads push-notification data from a launch Intent and sends the web view to the business page it
 * names. parse runs three extractors in order: the plain businessId extra, the HuaWei data URI,
 * and the JMessageExtra JSON. It then checks for an outer deep link. Each extractor removes what
 * it read from the intent. Push navigation is posted to the main looper after mDelay. It either
 * loads the bundled index page at /transfer or runs a JS page-skip when that page is already
 * showing. argMap holds the businessId and path for the web side.
 */
package com.weldeto.namkwong.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.jiguang.privates.push.api.JPushPrivatesApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldeto.namkwong.mainapp.BaseApp;
import com.weldeto.namkwong.util.KLog;
import com.weldeto.namkwong.x5.JSMethodInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDataParser {

    private final WebView mWebView;
    private final long mDelay;
    private String TAG = "PushDataParser";
    /**
     * Written by outerToHome and by the transfer branch of pathToWeb. Read through getArgMap, and
     * can be replaced whole through setArgMap.
     */
    private Map<String, Object> argMap = new HashMap<>();// 接收传过来的参数

    public PushDataParser(WebView webView, long delay) {
        this.mWebView = webView;
        this.mDelay = delay;
    }

    /**
     * An exception from any step is logged and skips the steps after it. For example, malformed
     * JSON in the HuaWei URI skips getExtraFromMulti and outerToHome.
     */
    public void parse(Context context, Intent intent) {
        try {
            getExtraFromJPush(intent);
            getExtraFromHSM(context, intent);
            getExtraFromMulti(context, intent);

            // On HuaWei devices getExtraFromHSM may already have replaced the data URI with an
            // empty one, so there only szhyx-scheme links reach this check.
            outerToHome(intent);
        } catch (Exception e) {
            KLog.i(TAG, "Exception:" + e);
        }
    }

    //外链推送
    private void outerToHome(Intent intent) {
        // For example, a URI with path /activities and query path=/detail loads index.html#/detail
        // at once, with no delay, and records businessId and path in argMap.
        Uri intentData = intent.getData();
        if (intentData != null) {
            if ("/activities".equals(intentData.getPath())) {
                String id = intentData.getQueryParameter("businessId");
                String actPath = intentData.getQueryParameter("path");
                KLog.i("activities", "id:" + id);
                KLog.i("activities", "actPath:" + actPath);

                argMap.put("businessId", id);
                argMap.put("path", actPath);

                String url = "file:///android_asset/web/index.html#" + actPath;
                mWebView.loadUrl(url);
            }
        }
    }

    private void getExtraFromJPush(Intent intent) {
        String businessId = intent.getStringExtra("businessId");

        if (!TextUtils.isEmpty(businessId)) {
            // Removing the extra keeps a later parse of the same intent from navigating again.
            intent.removeExtra("businessId");
            pathToWeb(businessId);
        }

        KLog.i(TAG, "极光通道 businessId=" + businessId);
    }

    private void getExtraFromMulti(Context context, Intent intent) throws JSONException {
        String jMessage = intent.getStringExtra("JMessageExtra");
        // businessID is only logged here.
        String businessID = intent.getStringExtra("businessId");

        KLog.i(TAG, "Multi data:=" + jMessage + " businessID:" + businessID);

        if (jMessage != null) {
            paresData(context, jMessage);

            intent.removeExtra("JMessageExtra");
        }

    }

    private void pathToWeb(final String businessId) {
        // The post runs the navigation on the UI thread after mDelay milliseconds, whatever thread
        // called parse.
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String originalUrl = mWebView.getOriginalUrl();
                KLog.i(TAG, "originalUrl:=" + originalUrl);

                // A null originalUrl falls to the else branch, as does any URL inside index.html.
                // Only another page gets a full load of the /transfer route, with businessId left
                // in argMap.
                if (originalUrl != null && !originalUrl.startsWith("file:///android_asset/web/index.html")) {
                    String path = "/transfer";
                    argMap.put("businessId", businessId);
                    argMap.put("path", path);

                    String webUrl = "file:///android_asset/web/index.html#" + path;
                    mWebView.loadUrl(webUrl);
                } else {
                    String script = JSMethodInterface.pageSkip(businessId, 1);
                    mWebView.evaluateJavascript(script, null);
                }
            }
        }, mDelay);
    }

    private void getExtraFromHSM(Context context, Intent intent) throws JSONException {
        // Only manufacturers matching HuaWei, ignoring case, treat the data URI as a JSON push
        // payload.
        if (Build.MANUFACTURER.equalsIgnoreCase("HuaWei")) {
            Uri dataUri = intent.getData();

            // szhyx-scheme URIs are left in place for outerToHome.
            if (dataUri != null && !"szhyx".equals(dataUri.getScheme())) {
                String jMessage = dataUri.toString();
                paresData(context, jMessage);

                // The empty URI stops this payload from being parsed again.
                intent.setData(Uri.parse(""));
            }

            KLog.i(TAG, "HuaWei dataUri:=" + (dataUri == null ? null : dataUri.toString()));
        }
    }

    private void paresData(Context context, String jMessage) throws JSONException {
        JSONObject json = new JSONObject(jMessage);
        String msgId = json.optString("msg_id");
        // A missing rom_type gives 0. The value is narrowed to a byte and passed unchanged to the
        // open report.
        byte romType = (byte) json.optInt("rom_type");// 区分推送厂商通道

        // 解析极光自定义内容 获取businessId
        String customContentStr = json.optString("n_extras");
        // n_extras holds a JSON string that Gson decodes into a string map. An absent field gives
        // an empty string, which skips navigation.
        if (!TextUtils.isEmpty(customContentStr)) {
            Gson gson = new Gson();
            Map<String, String> customContent = gson.fromJson(customContentStr, new TypeToken<Map<String, String>>() {
            }.getType());

            if (customContent != null) {
                // A map without the key passes null on to pathToWeb.
                String businessId = customContent.get("businessId");
                KLog.i(TAG, "businessId=" + customContent.get("businessId") + " whichPushSDK:=" + romType);
                pathToWeb(businessId);
            }
        }

        // Sent only when getPrivacyPolicy returns true. The navigation above happens either way.
        if (BaseApp.Companion.getPrivacyPolicy()) {
            // 上报通知点击
            JPushPrivatesApi.reportNotificationOpened(context, msgId, romType);
        }
    }

    /**
     * Returns the field itself, so callers see later writes made by pending delayed tasks.
     */
    public Map<String, Object> getArgMap() {
        return argMap;
    }

    public void setArgMap(Map<String, Object> argMap) {
        this.argMap = argMap;
    }
}
