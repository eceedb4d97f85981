/*
 * Robolectric tests follow push and link events into HomeActivity and its web page.
 * JPushPrivatesApi calls stand for the push SDK delivering a registration, a notification, a
 * notification tap or a custom message. UserReceiver turns a tap into a started activity, which
 * tap() returns for the test to start or re-deliver. startHome gives privacy consent and waits
 * until the web view, the X5JS interface and the EventBus registration exist. pageLoaded calls
 * onPageFinished by hand, and the page is told through pageSkip('id','n'). The second argument is
 * '1' for a cold-start tap or a vendor payload, and '2' for a tap while another page is shown or
 * for an outside link.
 */
package com.weldeto.namkwong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.weldeto.namkwong.mainapp.BaseApp;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.push.common.ExampleGlobal;
import com.weldeto.namkwong.x5.X5WebViewSample;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.privates.common.component.JCommonReceiver;
import cn.jiguang.privates.push.api.JPushPrivatesApi;

/** Push registration, a notification and its page, outside links into the app. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The home page URL, with routes appended after "#".
     */
    private static final String HOME = "file:///android_asset/web/index.html";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> controller;
    private ShadowWebView web;

    @Test
    public void deviceIsRegisteredAfterConsent() throws Exception {
        try (Backend b = new Backend()) {
            // Consent is never given in this first part, so no device line may reach the backend
            // log within 600 ms.
            controller = Robolectric.buildActivity(HomeActivity.class).setup();
            // The deadline is fixed outside the lambda, so each poll compares the clock with the
            // same instant.
            long until = System.currentTimeMillis() + 600;
            TestSupport.waitForDelayed(() -> System.currentTimeMillis() > until);
            assertFalse(b.log().toString().contains("DEVICE"));

            BaseApp.Companion.setPrivacyPolicy(true);
            // The line is matched by prefix, with the trailing space, so a registration ID that
            // only begins with this one does not count.
            String device = "DEVICE " + JPushPrivatesApi.getRegistrationID(app) + " ";
            TestSupport.waitForDelayed(() -> b.log().stream().anyMatch(line -> line.startsWith(device)));
        }
    }

    @Test
    public void loggedInDeviceGetsTheLoginIdAsAlias() throws Exception {
        // The login id is stored before the home screen starts, so the alias request made at
        // startup already carries it.
        CustomApplication.setLoginId(app, "1001");
        startHome();
        // the alias asked for comes back through UserReceiver, which then sets the login id
        TestSupport.waitForDelayed(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                i.getIntExtra(JCommonReceiver.EXTRA_SEQUENCE, 0) == ExampleGlobal.ALIAS_SET
                        && "1001".equals(i.getStringExtra(JCommonReceiver.EXTRA_ALIAS))));
    }

    @Test
    public void notificationIsShownAndOpensItsPage() throws Exception {
        JPushPrivatesApi.deliverNotification(app, "優惠", "新活動開始了", extras("businessId", "88"));
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is read under id 0. The second delivery is read under the same id, so
        // it replaces the first.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("namkwong", n.getChannelId());
        assertEquals("優惠", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新活動開始了", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertNotNull(n.getLargeIcon());
        // The content intent must open an activity and be immutable, and it carries the
        // notification's businessId extra.
        assertTrue(shadowOf(n.contentIntent).isActivity() && shadowOf(n.contentIntent).isImmutable());
        assertEquals("88", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("businessId"));
        JPushPrivatesApi.deliverNotification(app, "優惠", "另一個活動", extras("businessId", "87")); // the next one opens its own page
        shadowOf(Looper.getMainLooper()).idle();
        n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("87", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("businessId"));

        // tapped while the app is not running: the page is told once the home page has loaded
        startHome(tap("{\"businessId\":\"88\",\"msg_id\":\"1\",\"rom_type\":0}"));
        // The script waits for onPageFinished, so it appears only after the page is reported as
        // loaded.
        pageLoaded();
        TestSupport.waitForDelayed(() -> "javascript:pageSkip('88','1')".equals(web.getLastEvaluatedJavascript()));

        // tapped while another page is shown: the transfer page first, then the page is told
        controller.get().mWebView.loadUrl("https://shop.example/item");
        // The tap is re-delivered to the running activity through newIntent, as a second tap would
        // arrive.
        controller.newIntent(tap("{\"businessId\":\"89\"}"));
        // Because another page is shown, the transfer route is loaded first. The pageSkip script
        // with '2' follows only after that load finishes.
        TestSupport.waitForDelayed(() -> (HOME + "#/transfer").equals(web.getLastLoadedUrl()));
        pageLoaded();
        assertEquals("javascript:pageSkip('89','2')", web.getLastEvaluatedJavascript());

        // a payload without a business id keeps the one the notification carries
        Bundle both = extras("JMessageExtra", "{\"msg_id\":\"2\"}");
        both.putString("businessId", "86");
        JPushPrivatesApi.deliverNotificationClick(app, "優惠", "內容", both);
        // The businessId extra on the click overrides the empty one in the payload, so the started
        // intent carries 86.
        assertEquals("86", TestSupport.waitForDelayed(() -> shadowOf(app).getNextStartedActivity()).getStringExtra("businessId"));

        // a custom message while the app is in front goes out as a local broadcast
        List<Intent> got = listen();
        JPushPrivatesApi.deliverCustomMessage(app, "餘額變動", extras("JMessageExtra", "{\"businessId\":\"90\"}"));
        TestSupport.waitForDelayed(() -> !got.isEmpty());
        // The broadcast carries the message text under "message" and the raw payload under
        // "extras".
        assertEquals("餘額變動", got.get(0).getStringExtra("message"));
        assertEquals("{\"businessId\":\"90\"}", got.get(0).getStringExtra("extras"));
    }

    @Test
    public void outsideLinkOpensItsPage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("szhyx://app.example/activities?businessId=7&path=/activity/detail"));
        // The manifest's view filter must route this link to HomeActivity.
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        startHome(link);
        // There are two page loads: the first is for the home page, and after it the path route is
        // loaded; the second is for that route, after which pageSkip is sent.
        pageLoaded();
        TestSupport.waitForDelayed(() -> (HOME + "#/activity/detail").equals(web.getLastLoadedUrl()));
        pageLoaded();
        assertEquals("javascript:pageSkip('7','2')", web.getLastEvaluatedJavascript());
    }

    @Test
    public void payloadThatDoesNotParse() throws Exception {
        startHome();
        // a vendor channel's payload opens its page; a broken one changes nothing
        controller.newIntent(new Intent(app, HomeActivity.class).putExtra("JMessageExtra", "{\"n_extras\":{\"businessId\":\"5\"}}"));
        TestSupport.waitForDelayed(() -> "javascript:pageSkip('5','1')".equals(web.getLastEvaluatedJavascript()));
        String page = web.getLastLoadedUrl();
        // A truncated n_extras, a broken tap payload and a broken custom message each follow, and
        // none of them may change the page or close the activity.
        controller.newIntent(new Intent(app, HomeActivity.class).putExtra("JMessageExtra", "{\"n_extras\":"));
        controller.newIntent(tap("{broken"));
        List<Intent> got = listen();
        JPushPrivatesApi.deliverCustomMessage(app, "m", extras("JMessageExtra", "{broken"));
        TestSupport.waitForDelayed(() -> !got.isEmpty());
        // A payload that does not parse is left out of the broadcast rather than passed on raw.
        assertFalse(got.get(0).hasExtra("extras"));
        assertEquals("javascript:pageSkip('5','1')", web.getLastEvaluatedJavascript());
        assertEquals(page, web.getLastLoadedUrl());
        assertFalse(controller.get().isFinishing());
    }

    // ------------------------------------------------------------------------------------------

    private void startHome() throws Exception {
        startHome(new Intent(app, HomeActivity.class));
    }

    /** Starts the home screen with consent given, and waits until its web view and its handlers are in place. */
    private void startHome(Intent intent) throws Exception {
        // Consent is given before setup, so SDK start-up runs during this launch.
        BaseApp.Companion.setPrivacyPolicy(true);
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        X5WebViewSample view = TestSupport.waitForDelayed(() -> controller.get().mWebView);
        web = shadowOf(view);
        // The JavaScript interface and the EventBus registration appear after setup, and checks
        // made earlier would miss events.
        TestSupport.waitForDelayed(() -> web.getJavascriptInterface("X5JS") != null && EventBus.getDefault().isRegistered(controller.get()));
    }

    /** The web view tells its client that the page it was loading is shown. */
    private void pageLoaded() {
        // Reports the last loaded URL as finished, which is the moment HomeActivity sends pending
        // page scripts.
        web.getWebViewClient().onPageFinished(controller.get().mWebView, web.getLastLoadedUrl());
    }

    /** The user taps a notification: the push SDK calls UserReceiver, which starts the home screen. */
    private Intent tap(String jMessageExtra) throws Exception {
        JPushPrivatesApi.deliverNotificationClick(app, "優惠", "內容", extras("JMessageExtra", jMessageExtra));
        Intent open = TestSupport.waitForDelayed(() -> shadowOf(app).getNextStartedActivity());
        // Even a payload that does not parse must still start HomeActivity.
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        return open;
    }

    private List<Intent> listen() {
        List<Intent> got = new ArrayList<>();
        // The receiver stays registered to the end of the test, and the list fills as broadcasts
        // arrive.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter(HomeActivity.MESSAGE_RECEIVED_ACTION));
        return got;
    }

    /**
     * A Bundle with a single string entry, as the SDK calls and the payload checks here need.
     */
    private static Bundle extras(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }
}
