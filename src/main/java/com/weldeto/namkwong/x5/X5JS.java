/*
 * Connects page JavaScript to native work for the home screen and the partner web screen. A host
 * registers an instance on its WebView, and WebView calls each @JavascriptInterface method on its
 * own background bridge thread, so anything touching views, dialogs or the activity is moved onto
 * the UI thread with runOnUiThread. Results go back to the page as script strings from
 * JSMethodInterface passed to evaluateJavascript, or through X5WebViewJsUtils. Home-only calls go
 * through home() and do nothing in any other activity. Each instance keeps per-screen state: the
 * login guard, the IcbcPayListener and the running collector job.
 */
package com.weldeto.namkwong.x5;

import android.Manifest;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.icbc.pay.common.listener.IcbcPayListener;
import com.icbc.pay.function.aggregated.AggregatedPayHelper;
import com.macau.pay.sdk.OpenSdk;
import com.macau.pay.sdk.interfaces.OpenSdkInterfaces;
import com.weldeto.namkwong.HomeActivity;
import com.weldeto.namkwong.LoginActivity;
import com.weldeto.namkwong.MogovPayActivity;
import com.weldeto.namkwong.RetrofitClient;
import com.weldeto.namkwong.ThirdPartyWebActivity;
import com.weldeto.namkwong.api.RemoteApi;
import com.weldeto.namkwong.bean.DownloadFilesBean;
import com.weldeto.namkwong.bean.MapLocationBean;
import com.weldeto.namkwong.bean.OpenThirdPartyAppBean;
import com.weldeto.namkwong.bean.SVersionUpdate;
import com.weldeto.namkwong.http.HttpManager;
import com.weldeto.namkwong.listener.PayListener;
import com.weldeto.namkwong.mainapp.BaseApp;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.manager.LusoManager;
import com.weldeto.namkwong.manager.MessageManager;
import com.weldeto.namkwong.pay.PayUtil;
import com.weldeto.namkwong.pay.sboc.SBOCPayItem;
import com.weldeto.namkwong.pay.tfb.TFBPayItem;
import com.weldeto.namkwong.pay.uepay.UePayItem;
import com.weldeto.namkwong.service.APKDownloadService;
import com.weldeto.namkwong.service.PDFDownloadService;
import com.weldeto.namkwong.ui.dialog.MapSelectDialog;
import com.weldeto.namkwong.ui.dialog.ThirdPartyDownloadTipDialog;
import com.weldeto.namkwong.ui.viewmodel.MainViewModel;
import com.weldeto.namkwong.util.DialogUtil;
import com.weldeto.namkwong.util.KLog;
import com.weldeto.namkwong.util.KotlinUtilsKt;
import com.weldeto.namkwong.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

/**
 * 首页 (HomeActivity) 及合作方页面 (ThirdPartyWebActivity) 的 JS 接口
 */
public class X5JS {

    private static final String TAG = "X5JS";

    public WebView webView;
    /**
     * Set in the constructor; home() checks its runtime type to decide which calls apply, and
     * every callback below posts work through it.
     */
    public AppCompatActivity activity;
    /** 防止重复打开登录页 */
    public boolean mStartLogin = false;
    /** 工行支付状态回调 */
    public IcbcPayListener mIcbcPayListener;
    /**
     * Collector of MessageManager's send_webview flow started by callYihutong; it is kept so that
     * a later call can cancel it before launching a new one.
     */
    private Job mYihutongJob;

    public X5JS(WebView webView, AppCompatActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    /**
     * 工行支付状态回调: 成功通知页面 payBack, 其他通知页面 cancelPay
     */
    public static void onIcbcPayStatus(X5JS js, int status, String code, String message) {
        // Reached from IcbcPayStatusListener on whatever thread the SDK reports on, so the page
        // update is posted to the UI thread, where evaluateJavascript must run.
        KLog.i(TAG, "ICBC status:=" + status + " " + code + " " + message);
        js.activity.runOnUiThread(() -> {
            // Only status 0 counts as success and calls the page's pay-back hook; every other
            // status, whatever its code and message, tells the page the payment was cancelled.
            if (status == 0) {
                X5WebViewJsUtils.INSTANCE.payBack(js.webView);
            } else {
                js.webView.evaluateJavascript(JSMethodInterface.cancelPay(), null);
            }
        });
    }

    /**
     * Returns null when the bridge lives in another activity, such as ThirdPartyWebActivity, which
     * turns each home-only method below into a no-op there.
     */
    private HomeActivity home() {
        return activity instanceof HomeActivity ? (HomeActivity) activity : null;
    }

    /**
     * Shared failure callback for the pay items below; it posts to the UI thread, so a caller on
     * any thread can use it.
     */
    private void cancelPay() {
        activity.runOnUiThread(() -> X5WebViewJsUtils.INSTANCE.cancelPayDialog(webView));
    }

    // ------------------------------ 支付 ------------------------------

    /**
     * 微信支付
     */
    @JavascriptInterface
    public void weChatPay(String payValue) {
        // PayUtil.pay receives type "0" here and "1" from aliPay; how it maps the type to a
        // channel is decided inside PayUtil.
        pay(payValue, "0");
    }

    /**
     * 支付宝支付
     */
    @JavascriptInterface
    public void aliPay(String payValue) {
        pay(payValue, "1");
    }

    /**
     * On success only a log line is written here; onError builds a PayWxErrorHandler from the
     * message and this bridge and runs it in GlobalScope on the UI thread.
     */
    private void pay(String payValue, String type) {
        activity.runOnUiThread(() -> PayUtil.pay(webView, activity, payValue, type, null, new PayListener<String>() {
            @Override
            public void onSucess(String data) {
                KLog.i(TAG, "pay onSucess:" + data);
            }

            @Override
            public void onError(String msg) {
                activity.runOnUiThread(() -> new PayWxErrorHandler(msg, X5JS.this).handle(GlobalScope.INSTANCE));
            }
        }));
    }

    /**
     * 支付宝支付结果页的路径
     */
    @JavascriptInterface
    public void aliPayResultPath(String path) {
        // Stored on HomeActivity directly from the bridge thread, without a post to the UI thread.
        if (home() != null) {
            home().aliPayResultPath(path);
        }
    }

    /**
     * 澳门通 MPay, 结果回到 HomeActivity.MPayInterfaces
     */
    @JavascriptInterface
    public void mPay(String payValue) {
        // The activity itself must implement OpenSdkInterfaces to receive the result; in any other
        // activity the request is dropped without a message.
        if (activity instanceof OpenSdkInterfaces) {
            activity.runOnUiThread(() -> OpenSdk.execute(activity, payValue, (OpenSdkInterfaces) activity));
        }
    }

    /**
     * 澳門中銀
     */
    @JavascriptInterface
    public void bocPay(String payValue) {
        // SBOCPayItem gets the raw payValue; its failure path calls cancelPay, which shows the
        // page's cancel dialog.
        activity.runOnUiThread(() -> new SBOCPayItem().pay(payValue, this::cancelPay));
    }

    /**
     * 豐付寶, payValue: {"prepayId":"…","sign":"…"}
     */
    @JavascriptInterface
    public void tfbPay(String payValue) {
        // Parsed on the bridge thread before anything is posted: a JSON object of string values
        // becomes a map, and a malformed string makes Gson throw here.
        Map<String, String> payData = new Gson().fromJson(payValue, new TypeToken<HashMap<String, String>>() {
        }.getType());
        activity.runOnUiThread(() -> new TFBPayItem().sendPay(payData, this::cancelPay));
    }

    /**
     * 極易付
     */
    @JavascriptInterface
    public void uePay(String payValue) {
        // Unlike the bank items above, success is reported back: the success callback re-posts
        // payBack to the UI thread, and failure goes to cancelPay.
        activity.runOnUiThread(() -> new UePayItem().pay(payValue,
                () -> activity.runOnUiThread(() -> X5WebViewJsUtils.INSTANCE.payBack(webView)),
                this::cancelPay));
    }

    /**
     * 澳門國際銀行; 返回 false 表示不是 LUSO 的订单
     */
    @JavascriptInterface
    public boolean lusoPay(String payValue) {
        // Runs synchronously on the bridge thread and returns LusoManager.pay's verdict to the
        // page at once; the result lambda can arrive later and is posted to the UI thread, where
        // success calls paySuccess(orderNo) and failure shows msg as a toast, then calls
        // payFail(orderNo).
        return LusoManager.INSTANCE.pay(activity, payValue, (success, msg, bean) -> {
            String orderNo = bean.getOrderNo();
            activity.runOnUiThread(() -> {
                if (success) {
                    webView.evaluateJavascript(JSMethodInterface.paySuccess(orderNo), null);
                } else {
                    // showShort is main-thread only, which this posted block satisfies.
                    ToastUtils.showShort(msg);
                    webView.evaluateJavascript(JSMethodInterface.payFail(orderNo), null);
                }
            });
            // The callback is a Kotlin function, so it has to return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
    }

    /**
     * 工行: 先取 token, 再打开聚合支付
     */
    @JavascriptInterface
    public void icbcPay() {
        // Everything runs on the UI thread because it shows the wait dialog and then starts the
        // token query whose answer feeds GetTokenRequestHandler.
        activity.runOnUiThread(() -> {
            DialogUtil.showDialog(activity);
            HttpManager.INSTANCE.queryIcbcToken(new GetTokenRequestHandler(tokenBean -> {
                if (tokenBean == null) { // 未登录: 后台不给 token, 先去登录
                    login();
                    return;
                }
                // The listener wraps this bridge so a status delivered to it lands in
                // onIcbcPayStatus; a new one replaces the old on every non-null token.
                mIcbcPayListener = new IcbcPayStatusListener(this);
                AggregatedPayHelper.pay(activity, tokenBean.getToken());
            }));
        });
    }

    /**
     * 一户通: 打开一户通, 返回的页面在 WebviewActivity 中打开
     */
    @JavascriptInterface
    public void callYihutong(String value, String passData) {
        // Order matters: the previous collector is cancelled, then the new one is launched
        // UNDISPATCHED so it starts collecting on this thread at once, before MogovPayActivity is
        // started.
        activity.runOnUiThread(() -> {
            if (mYihutongJob != null) {
                // Cancelled with no cause; without this, repeated calls would leave several
                // collectors on the same flow.
                mYihutongJob.cancel((CancellationException) null);
            }
            // The coroutine body collects send_webview into a YihutongFlowCollector bound to this
            // bridge; launch returns the Job kept in mYihutongJob.
            mYihutongJob = BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.UNDISPATCHED,
                    (scope, continuation) -> MessageManager.INSTANCE.getSend_webview()
                            .collect(new YihutongFlowCollector(scope, this), continuation));
            Intent intent = new Intent(activity, MogovPayActivity.class);
            intent.putExtra("value", value);
            intent.putExtra("passData", passData);
            activity.startActivity(intent);
        });
    }

    // ------------------------------ 页面 / 应用 ------------------------------

    /**
     * 打开第三方应用 (appName 为包名), 未安装时提示下载
     */
    @JavascriptInterface
    public void openThirdPartyApp(String json) {
        // Parsed on the bridge thread; the rest needs the UI thread because it starts activities
        // and dialogs.
        OpenThirdPartyAppBean bean = new Gson().fromJson(json, OpenThirdPartyAppBean.class);
        activity.runOnUiThread(() -> {
            String packageName = bean.getAppName();
            // An installed, non-null package opens either its launcher entry when url is empty or
            // the url as ACTION_VIEW; anything else, a null appName included, shows the download
            // tip dialog. For example, an installed appName with url "" opens the app's launcher
            // screen.
            if (packageName != null && KotlinUtilsKt.checkInstalled(activity.getApplication(), packageName)) {
                Intent intent = TextUtils.isEmpty(bean.getUrl())
                        ? activity.getPackageManager().getLaunchIntentForPackage(packageName)
                        : new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl()));
                activity.startActivity(intent);
            } else {
                // A null tip becomes an empty string; the submit listener gets the bean and this
                // bridge.
                new ThirdPartyDownloadTipDialog(activity, bean.getDownloadTip() == null ? "" : bean.getDownloadTip())
                        .setSubmitListener(new ThirdPartyAppSubmitListener(bean, this))
                        .show();
            }
        });
    }

    /**
     * 合作方页面
     */
    @JavascriptInterface
    public void openThirdPartyWeb(String url) {
        // Started straight from the bridge thread, with the url passed unchanged in the extra
        // "url".
        Intent intent = new Intent(activity, ThirdPartyWebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * 选择地图应用导航, json: {"name":"…","longitude":…,"latitude":…}
     */
    @JavascriptInterface
    public void openMapSelect(String json) {
        // DeviceJobsTest shows the dialog listing only the installed map apps, with a web route
        // when none is installed.
        MapLocationBean bean = new Gson().fromJson(json, MapLocationBean.class);
        activity.runOnUiThread(() -> new MapSelectDialog(activity, bean).show());
    }

    /**
     * 下载 PDF (电子账单), json: [{"name":"…","url":"…"}]
     */
    @JavascriptInterface
    public void downloadFiles(String json) {
        // One batch at a time: while CustomApplication.mIsDownloading is set the call is refused
        // with a toast, using showShortSafe because this is the bridge thread.
        if (CustomApplication.mIsDownloading) {
            ToastUtils.showShortSafe("文件下載中,請稍後");
            return;
        }
        // FileItemListToken supplies the generic list type for Gson; a JSON null or an empty array
        // still starts the service but leaves the busy flag false, so the next call is not
        // blocked.
        ArrayList<DownloadFilesBean.FileItem> fileItems = new Gson().fromJson(json, new FileItemListToken().getType());
        DownloadFilesBean downloadFilesBean = new DownloadFilesBean();
        downloadFilesBean.setFileItems(fileItems);
        CustomApplication.mIsDownloading = fileItems != null && !fileItems.isEmpty();
        Intent intent = new Intent(activity, PDFDownloadService.class);
        // The whole DownloadFilesBean travels as one extra under "FILE_ITEMS".
        intent.putExtra("FILE_ITEMS", downloadFilesBean);
        activity.startService(intent);
    }

    /**
     * 检查新版本, 有新版本时下载安装包
     */
    @JavascriptInterface
    public void checkNewVersion() {
        // Queries the server with argument 1 and version "2.9.10" on an IO thread and handles the
        // answer on the main thread, so the toast and startService run there.
        RetrofitClient.getInstance().create(RemoteApi.class).queryIsHasNewVersion(1, "2.9.10")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    SVersionUpdate update = response.getData();
                    // A download starts only when the response is ok, carries data and has a
                    // non-empty url; otherwise the server's message is shown. Request errors are
                    // only logged.
                    if (response.isOk() && update != null && !TextUtils.isEmpty(update.getUrl())) {
                        Intent intent = new Intent(activity, APKDownloadService.class);
                        intent.putExtra("APK_URL", update.getUrl());
                        activity.startService(intent);
                    } else {
                        ToastUtils.showShort(response.getMessage());
                    }
                }, throwable -> KLog.e(TAG, "checkNewVersion: " + throwable));
    }

    /**
     * 登录
     */
    @JavascriptInterface
    public void login() {
        // Guards against double starts: the call is skipped while a start is pending or once the
        // activity is destroyed.
        if (mStartLogin || activity.isDestroyed()) {
            return;
        }
        mStartLogin = true;
        activity.startActivity(new Intent(activity, LoginActivity.class));
        // StartLoginReset runs 1000 ms later through the web view's message queue; until then
        // mStartLogin stays true and further calls return at the first check.
        webView.postDelayed(() -> new StartLoginReset(this).run(), 1000);
    }

    /**
     * 设置语言 ("zh-HK" / "zh-CN")
     */
    @JavascriptInterface
    public void setLanguage(String language) {
        BaseApp.Companion.setLanguage(language);
    }

    /**
     * 回调页面 onStart('版本号')
     */
    @JavascriptInterface
    public void getAppVersion() {
        // The version string is fixed here and matches the one checkNewVersion sends to the
        // server.
        activity.runOnUiThread(() -> webView.evaluateJavascript(JSMethodInterface.setVersionName("2.9.10"), null));
    }

    /**
     * 回调页面 enterType('类型')
     */
    @JavascriptInterface
    public void getEnterType() {
        // Read on the bridge thread; only the script call is posted to the UI thread.
        String type = CustomApplication.getType(activity);
        activity.runOnUiThread(() -> webView.evaluateJavascript(JSMethodInterface.setEnterType(type), null));
    }

    /**
     * 回调页面 setTokens('{"token":"…","loginId":"…"}')
     */
    @JavascriptInterface
    public void getLoginInfo() {
        // Gson turns the map into a JSON object and escapes both values before JSMethodInterface
        // wraps it in the setTokens call.
        Map<String, String> map = new HashMap<>();
        map.put("token", CustomApplication.getToken_2(activity));
        map.put("loginId", CustomApplication.getLoginId(activity));
        String json = new Gson().toJson(map);
        activity.runOnUiThread(() -> webView.evaluateJavascript(JSMethodInterface.setLoginTokens(json), null));
    }

    // ------------------------------ 首页 (HomeActivity) ------------------------------

    /**
     * 扫码, 结果回调 getScanMsg / batteryScanResult
     */
    @JavascriptInterface
    public void scanQR(boolean isBatteryScan) {
        // The flag picks the answer path: false returns one code through getScanMsg, true returns
        // a JSON string through batteryScanResult, as DeviceJobsTest checks.
        if (home() != null) {
            activity.runOnUiThread(() -> home().intoScanQR(isBatteryScan));
        }
    }

    /**
     * 定位 (需要时请求定位权限)
     */
    @JavascriptInterface
    public void location() {
        // Unlike its neighbours, this is called on the bridge thread without a post.
        if (home() != null) {
            home().location();
        }
    }

    /**
     * 请求定位权限, 结果交给 HomeActivity.startLocation
     */
    @JavascriptInterface
    public void requestLocationPermission() {
        // ViewModelProvider returns the activity's own MainViewModel, so the request is tied to
        // this screen; 2022 is the request code under which the answer comes back.
        activity.runOnUiThread(() -> new ViewModelProvider(activity,
                ViewModelProvider.AndroidViewModelFactory.getInstance(CustomApplication.sInstances))
                .get(MainViewModel.class)
                .requestPermission(2022, activity, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * 打电话
     */
    @JavascriptInterface
    public void telephone(String phone) {
        if (home() != null) {
            activity.runOnUiThread(() -> home().telephone(phone));
        }
    }

    /**
     * 选择文件 (type 为 "*&#47;*" 时打开系统文件选择)
     */
    @JavascriptInterface
    public void chooseFile(boolean hashCamera, boolean hashAllPhone, String type) {
        if (home() != null) {
            activity.runOnUiThread(() -> home().openChooseFile(hashCamera, hashAllPhone, type));
        }
    }

    /**
     * 页面已可接收开屏广告的跳转 (onADOpen)
     */
    @JavascriptInterface
    public void openInnerAd() {
        if (home() != null) {
            activity.runOnUiThread(() -> home().openInnerAd());
        }
    }

    /**
     * 显示 / 隐藏状态栏占位
     */
    @JavascriptInterface
    public void showFakeBar(boolean isShow) {
        if (home() != null) {
            activity.runOnUiThread(() -> home().showFakeBar(isShow));
        }
    }

    /**
     * Forwards to HomeActivity.intoDAct on the UI thread and does nothing in other activities.
     */
    @JavascriptInterface
    public void intoDAct() {
        if (home() != null) {
            activity.runOnUiThread(() -> home().intoDAct());
        }
    }

    /**
     * 推送的跳转已处理, 清除
     */
    @JavascriptInterface
    public void clearPushData() {
        if (home() != null) {
            // The parser is set to null on the UI thread; other activities ignore the call.
            activity.runOnUiThread(() -> home().setParser(null));
        }
    }
}
