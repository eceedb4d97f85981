package com.weldeto.namkwong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.weldeto.namkwong.ui.dialog.SSLErrorDialog;
import com.weldeto.namkwong.x5.ExternalJS;
import com.weldeto.namkwong.x5.X5JS;
import com.weldeto.namkwong.x5.X5WebViewSample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/** The in-app browser and the other web screens, through their bridges and buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebScreensTest.ShadowOnekeyShare.class)
public class WebScreensTest extends ScreenTestBase {

    /** The share sheet's stand-in shows nothing: this keeps the share last shown. */
    @Implements(OnekeyShare.class)
    public static class ShadowOnekeyShare {
        static OnekeyShare lastShown;
        @RealObject
        private OnekeyShare real;

        @Implementation
        protected void show(Context context) {
            lastShown = real;
        }
    }

    /** A field of the share last shown. */
    private static Object shared(String field) {
        return ReflectionHelpers.getField(ShadowOnekeyShare.lastShown, field);
    }

    @Before
    public void storage() {
        ShadowEnvironment.addExternalDir("sdcard"); // Environment.isExternalStorageManager() reads it
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); // roots of an earlier test's folders
    }

    private ExternalWebActivity browser(String url, String title) {
        Activity opener = Robolectric.setupActivity(Activity.class);
        ExternalWebActivity.Companion.intoActivity(opener, url, title, null);
        return start(ExternalWebActivity.class, shadowOf(opener).getNextStartedActivity());
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void tap(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }

    /** J6: the browser shows the page under its title and obeys the page's ExternalJS calls. */
    @Test
    public void inAppBrowserShowsThePageAndObeysIt() {
        ExternalWebActivity web = browser("https://page.example/a", null);
        assertEquals(app.getString(R.string.app_name), title(web));
        assertEquals("https://page.example/a", shadowOf(web.mWebView).getLastLoadedUrl());
        ExternalJS js = (ExternalJS) shadowOf(web.mWebView).getJavascriptInterface("X5JS");

        js.displayOuterWeb("https://page.example/b", "優惠", "home");
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals("home", next.getStringExtra("CONTENT"));
        ExternalWebActivity second = start(ExternalWebActivity.class, next);
        assertEquals("優惠", title(second));
        assertEquals("https://page.example/b", shadowOf(second.mWebView).getLastLoadedUrl());

        js.postMessage();
        assertEquals(LoginActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(js.getStatusBarHeight() > 0);
        web.showFakeBar(false);
        assertEquals(View.GONE, web.findViewById(R.id.fake_bar).getVisibility());

        // back walks the page history first, then closes
        shadowOf(web.mWebView).pushEntryToHistory("https://page.example/a");
        shadowOf(web.mWebView).pushEntryToHistory("https://page.example/a2");
        web.findViewById(R.id.iv_back).performClick();
        assertEquals(1, shadowOf(web.mWebView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());

        js = (ExternalJS) shadowOf(second.mWebView).getJavascriptInterface("X5JS");
        js.showStatusBar(false);
        assertTrue((second.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        js.close();
        assertTrue(second.isFinishing());
    }

    /** J7: the share button and the page's share calls hand title, text, link and image to the share SDK. */
    @Test
    public void shareHandsTheContentToTheChosenPlatform() {
        ExternalWebActivity web = browser("https://page.example/a", "優惠");
        web.findViewById(R.id.iv_shared).performClick();
        tap(latestPopup(), R.id.tv_wx);
        assertEquals(Wechat.NAME, shared("platform"));
        assertEquals("優惠", shared("title"));
        assertEquals("我在樂享APP上分享了優惠給你，點擊查看>>", shared("text"));
        assertEquals("https://page.example/a", shared("url"));
        assertNotNull(shared("imageData"));

        ExternalJS js = (ExternalJS) shadowOf(web.mWebView).getJavascriptInterface("X5JS");
        js.share("https://page.example/s", "https://img.example/1.png", "標題", "內容");
        tap(latestPopup(), R.id.tv_fb);
        assertEquals(Facebook.NAME, shared("platform"));
        assertEquals("https://img.example/1.png", shared("imageUrl"));
        assertEquals("https://page.example/s", shared("titleUrl"));
        assertEquals("內容", shared("text"));

        Bitmap poster = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        poster.compress(Bitmap.CompressFormat.PNG, 100, png);
        js.sharePoster("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        tap(latestPopup(), R.id.tv_moments);
        assertEquals(WechatMoments.NAME, shared("platform"));
        assertNotNull(shared("imageData"));
    }

    /** J7 refusals: an empty page URL opens no popup; a bad poster is shared without an image. */
    @Test
    public void shareWithoutPageOrWithBadPoster() {
        ExternalWebActivity web = browser("", null);
        PopupWindow before = latestPopup();
        web.findViewById(R.id.iv_shared).performClick();
        assertSame(before, latestPopup());

        ExternalJS js = (ExternalJS) shadowOf(web.mWebView).getJavascriptInterface("X5JS");
        js.sharePoster("data:image/png;base64,QQ=Q"); // not base64: the decoder refuses it
        tap(latestPopup(), R.id.tv_wx);
        assertEquals(Wechat.NAME, shared("platform"));
        assertNull(shared("imageData"));
    }

    /** The page's file input: what the web view hands the chrome client, and what it gets back. */
    private static class FileInput implements ValueCallback<Uri[]> {
        boolean answered;
        Uri[] uris;

        FileInput(WebView webView) {
            ((X5WebViewSample) webView).getWebChromeClient().onShowFileChooser(webView, this, null);
        }

        @Override
        public void onReceiveValue(Uri[] value) {
            answered = true;
            uris = value;
        }
    }

    /** J8: a page's file input on the home page: photo through the picker, camera through the FileProvider file, any file. */
    @Test
    public void homeFileInputGetsPhotoCameraOrFile() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = home();

        FileInput answer = new FileInput(home.mWebView);
        tap(latestPopup(), R.id.tv_photo);
        Intent picker = shadowOf(home).getNextStartedActivity();
        Activity selector = start(PictureSelectorSupporterActivity.class, picker);
        Intent system = shadowOf(selector).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        shadowOf(selector).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        assertEquals("content://media/1", answer.uris[0].toString());

        answer = new FileInput(home.mWebView);
        tap(latestPopup(), R.id.tv_camera);
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.weldeto.namkwong.fileProvider", photo.getAuthority());
        File file = new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(photo, answer.uris[0]);

        answer = new FileInput(home.mWebView);
        bridge(home).chooseFile(false, false, "*/*");
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("*/*", chooser.getType());
        Intent chosen = new Intent();
        chosen.setClipData(ClipData.newRawUri("", Uri.parse("content://doc/1")));
        chosen.getClipData().addItem(new ClipData.Item(Uri.parse("content://doc/2")));
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, chosen);
        assertEquals(2, answer.uris.length);
    }

    /** J8 refusals: cancel, refused permission and an empty camera file answer null, in both screens. */
    @Test
    public void fileInputCancelledOrRefusedAnswersNull() throws Exception {
        HomeActivity home = home();
        FileInput answer = new FileInput(home.mWebView);
        tap(latestPopup(), R.id.tv_cancel);
        assertTrue(answer.answered);
        assertNull(answer.uris);

        answer = new FileInput(home.mWebView);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        tap(latestPopup(), R.id.tv_photo); // no "all files access"
        assertTrue(answer.answered);
        assertNull(answer.uris);

        started.get(0).pause(); // the browser comes on top of the home page
        ExternalWebActivity web = browser("https://page.example/a", null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        answer = new FileInput(web.mWebView);
        tap(latestPopup(), R.id.tv_camera);
        Intent camera = shadowOf(web).getNextStartedActivityForResult().intent;
        shadowOf(web).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(answer.answered);
        assertNull(answer.uris);

        // the photo comes back to a browser the system made anew while the camera was open
        ActivityController<?> browser = started.get(started.size() - 1);
        browser.recreate();
        ((ExternalWebActivity) browser.get()).onActivityResult(HomeActivity.CAMERAFILE_CHOOSER_RESULT_CODE, Activity.RESULT_OK, null);
        assertFalse(browser.get().isFinishing());
    }

    /** J10: a page download goes to an outside browser. */
    @Test
    public void pageDownloadGoesToTheBrowser() throws Exception {
        HomeActivity home = home();
        shadowOf(home.mWebView).getDownloadListener().onDownloadStart("https://files.example/a.pdf", "", "", "application/pdf", 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://files.example/a.pdf", intent.getDataString());
    }

    /** J29: a partner page loads with the pay bridge; its close and back buttons close it. */
    @Test
    public void partnerPageHasThePayBridgeAndCloses() throws Exception {
        HomeActivity home = home();
        bridge(home).openThirdPartyWeb("https://partner.example/");
        Intent intent = shadowOf(home).getNextStartedActivity();
        ThirdPartyWebActivity partner = start(ThirdPartyWebActivity.class, intent);
        assertEquals("https://partner.example/", shadowOf(partner.mWebView).getLastLoadedUrl());
        assertTrue(shadowOf(partner.mWebView).getJavascriptInterface("X5JSPay") instanceof X5JS);
        partner.findViewById(R.id.third_party_close_iv).performClick();
        assertTrue(partner.isFinishing());
        partner = start(ThirdPartyWebActivity.class, intent);
        partner.findViewById(R.id.third_party_back_tv).performClick();
        assertTrue(partner.isFinishing());
    }

    /** J27: hand-off to the one-account app, and its return link opens the returned page. */
    @Test
    public void oneAccountHandOffAndReturn() throws Exception {
        HomeActivity home = home();
        bridge(home).callYihutong("https://account.example/auth?x=1", "pass");
        Intent start = shadowOf(home).getNextStartedActivity();
        assertEquals("https://account.example/auth?x=1", start.getStringExtra("value"));
        MogovPayActivity handOff = start(MogovPayActivity.class, start);
        Intent out = shadowOf(handOff).getNextStartedActivity();
        assertEquals(new ComponentName("mo.gov.safp.portal", "com.alibaba.yihutong.common.nav.MogovCommunicateActivity"), out.getComponent());
        assertTrue(out.getDataString().endsWith("%26redirectUrl%3Dapp-launch.example%2Flaunch&scheme=szhyx"));

        started.get(started.size() - 1).newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("szhyx://app-launch.example/launch&data=ab+c")));
        assertTrue(handOff.isFinishing());
        Intent page = TestSupport.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals("https://booking.example/passport/bookterms.jsp?data=ab%2Bc", page.getStringExtra(WebviewActivity.Companion.getKey_url()));
        WebviewActivity shown = start(WebviewActivity.class, page);
        assertEquals(page.getStringExtra("url_value"), shadowOf((WebView) shown.findViewById(R.id.x5_view)).getLastLoadedUrl());
    }

    /** J28: an installed app is opened; a missing one offers its download, whose confirm opens the URL. */
    @Test
    public void thirdPartyAppOpensOrOffersItsDownload() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.partner.app";
        shadowOf(app.getPackageManager()).installPackage(installed);
        HomeActivity home = home();
        X5JS js = bridge(home);
        js.openThirdPartyApp("{\"appName\":\"com.partner.app\",\"url\":\"partner://open\"}");
        assertEquals("partner://open", shadowOf(home).getNextStartedActivity().getDataString());

        js.openThirdPartyApp("{\"appName\":\"com.other.app\",\"downloadUrl\":\"https://store.example/app\",\"downloadTip\":\"請先下載\"}");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("請先下載", ((TextView) tip.findViewById(R.id.value_tv)).getText().toString());
        tip.findViewById(R.id.submit_bt).performClick();
        assertEquals("https://store.example/app", shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** J27/J28 refusals: no one-account app toasts; no download URL toasts and opens nothing. */
    @Test
    public void missingAppOrDownloadUrlToasts() throws Exception {
        shadowOf(app).checkActivities(true);
        MogovPayActivity handOff = start(MogovPayActivity.class,
                new Intent().putExtra("value", "https://account.example/auth"));
        assertEquals("您未安裝一戶通APP", ShadowToast.getTextOfLatestToast());
        assertTrue(handOff.isFinishing());
        shadowOf(app).checkActivities(false);

        HomeActivity home = home();
        bridge(home).openThirdPartyApp("{\"appName\":\"com.other.app\"}");
        ShadowDialog.getLatestDialog().findViewById(R.id.submit_bt).performClick();
        assertEquals("下載地址異常", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** J39: a certificate error asks whether to go on; continue proceeds, cancel cancels. */
    @Test
    public void sslErrorAsksWhetherToGoOn() throws Exception {
        ExternalWebActivity web = browser("https://page.example/a", null);
        SslErrorHandler handler = ReflectionHelpers.callConstructor(SslErrorHandler.class);
        shadowOf(web.mWebView).getWebViewClient().onReceivedSslError(web.mWebView, handler, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(shadowOf(handler).wasProceedCalled());

        handler = ReflectionHelpers.callConstructor(SslErrorHandler.class);
        shadowOf(web.mWebView).getWebViewClient().onReceivedSslError(web.mWebView, handler, null);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertTrue(shadowOf(handler).wasCancelCalled());
        assertFalse(shadowOf(handler).wasProceedCalled());

        // one the system restores comes back without its listener: continue still closes it
        SSLErrorDialog.newInstance(null).show(web.getSupportFragmentManager(), "SSLErrorDialog");
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
    }
}
