/*
 * Robolectric tests of HomeActivity as a web shell. An activity is built, the test waits for its
 * X5WebViewSample to load a URL, and the shadow web view then gives the last loaded URL, history
 * entries and goBack counts. The tests call WebViewClient callbacks directly with hand-made
 * request and error objects. Loads listens on the default EventBus for the client's load-finish
 * events. The privacy flag is set before each test, so every activity is built with it on.
 */
package com.weldeto.namkwong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.weldeto.namkwong.api.MessageWrap;
import com.weldeto.namkwong.mainapp.BaseApp;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.x5.X5JS;
import com.weldeto.namkwong.x5.X5WebViewSample;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The home screen: the bundled web app in X5WebViewSample, its page-load reports and the back key. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {

    /**
     * The bundled web app's start page, loaded with an lg language query appended.
     */
    private static final String INDEX = "file:///android_asset/web/index.html";

    /** Collects the page loads X5WebViewClient reports. */
    public static class Loads {
        /**
         * The list accepts appends from the posting thread while the test reads it.
         */
        final List<String> urls = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(MessageWrap message) {
            // Only load-finish messages are kept, and their argument is the finished URL.
            if ("com.weldeto.nkwong.EVENT_CLIENT_LOAD_FINISH".equals(message.message)) urls.add(message.getArg());
        }
    }

    @Before
    public void setUp() {
        BaseApp.Companion.setPrivacyPolicy(true);
    }

    private static HomeActivity home(Intent intent) throws Exception {
        // setup() runs create, start and resume, but the web view and its first load come later,
        // hence the wait below.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> home.mWebView != null && lastUrl(home.mWebView) != null);
        return home;
    }

    private static String lastUrl(X5WebViewSample webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static void back(HomeActivity home) {
        // Only a key-down is sent, and the looper is then idled so any posted handling runs before
        // the asserts.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeLoadsTheWebAppInTheChosenLanguageAfterTheStartOverlay() throws Exception {
        HomeActivity first = home(new Intent());
        // A first launch uses zh-HK, which also sets the activity's locale to traditional Chinese.
        assertEquals(INDEX + "?lg=zh-HK", lastUrl(first.mWebView));
        assertEquals(Locale.TRADITIONAL_CHINESE, first.getResources().getConfiguration().getLocales().get(0));
        X5JS js = (X5JS) shadowOf(first.mWebView).getJavascriptInterface("X5JS");
        // The language chosen here is kept, so the next HomeActivity below loads with lg=zh-CN and
        // a simplified Chinese locale.
        js.setLanguage("zh-CN"); // the page's language switch

        // An ACTION_MAIN launch shows the start overlay, and the web view is not yet created.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        HomeActivity home = controller.get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_view).getVisibility());
        back(home); // keys are swallowed while the start overlay shows
        assertFalse(home.isFinishing());
        assertNull(home.mWebView);
        controller.pause().stop().restart().resume(); // sent to the background and back while the overlay shows
        // After the lifecycle round trip the overlay is gone, and the page loads with the stored
        // language.
        TestSupport.waitFor(() -> home.mWebView != null && lastUrl(home.mWebView) != null);
        assertTrue(EventBus.getDefault().isRegistered(home));
        assertEquals(View.GONE, home.findViewById(R.id.main_view).getVisibility());
        assertEquals(INDEX + "?lg=zh-CN", lastUrl(home.mWebView));
        assertEquals(Locale.SIMPLIFIED_CHINESE, home.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void pageLoadsAreReportedAndThePageHearsVersionLoginAndNetworkErrors() throws Exception {
        CustomApplication.isSet = false;
        HomeActivity home = home(new Intent());
        X5WebViewSample webView = home.mWebView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        Loads loads = new Loads();
        EventBus.getDefault().register(loads);
        try {
            String page = lastUrl(webView);
            client.onPageFinished(webView, page);
            assertEquals(List.of(page), loads.urls);
            // One second after the load finishes, the page is told the app version through a
            // javascript:onStart call.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("javascript:onStart('2.9.10')", lastUrl(webView));

            // With a token, type 1.0 and isLogin set, the next load-finish sends enterType('1'),
            // so 1.0 reaches the page as 1, and clears isLogin.
            CustomApplication.saveToken(home, "token-1");
            CustomApplication.setType(home, "1.0");
            CustomApplication.isLogin = true;
            webView.loadUrl(INDEX);
            client.onPageFinished(webView, INDEX);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("javascript:enterType('1')", lastUrl(webView));
            assertFalse(CustomApplication.isLogin);

            // A failed sub-resource and a main-frame unknown-scheme error on the start page both
            // leave the page as it is.
            client.onReceivedError(webView, request("https://cdn.example/a.js", false), error("net::ERR_CONNECTION_REFUSED"));
            assertEquals("javascript:enterType('1')", lastUrl(webView));
            client.onReceivedError(webView, request(INDEX, true), error("net::ERR_UNKNOWN_URL_SCHEME"));
            assertEquals("javascript:enterType('1')", lastUrl(webView));
            // Only this main-frame network failure switches to the bundled networkError page.
            client.onReceivedError(webView, request("https://app.example/shop", true), error("net::ERR_INTERNET_DISCONNECTED"));
            assertEquals("file:///android_asset/web/networkError.html", lastUrl(webView));
        } finally {
            EventBus.getDefault().unregister(loads);
        }
    }

    @Test
    public void backKeyWalksThePagesAndASecondPressLeaves() throws Exception {
        HomeActivity home = home(new Intent());
        X5WebViewSample webView = home.mWebView;

        // On a tab page such as #/my, back returns to the start page instead of walking history.
        webView.loadUrl(INDEX + "#/my"); // a tab page goes back to the first page
        back(home);
        assertEquals(INDEX, lastUrl(webView));

        // With real history, back on a deeper page calls goBack once.
        for (String p : new String[]{"#/", "#/order", "#/order/1"}) shadowOf(webView).pushEntryToHistory(INDEX + p);
        webView.loadUrl(INDEX + "#/order/1");
        back(home);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // On #/ the first back only toasts, and a second back finishes the activity.
        webView.loadUrl(INDEX + "#/");
        back(home);
        assertTrue(ShadowToast.showedToast("再按一次退出程序")); // a failed background request may toast after it
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static WebResourceError error(String description) {
        return new WebResourceError() {
            // Every error has the same code; only the description differs between the cases above.
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return description; }
        };
    }
}
