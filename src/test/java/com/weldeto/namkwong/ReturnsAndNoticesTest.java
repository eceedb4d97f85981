/*
 * Robolectric tests of what the home screen does when control comes back to it and of the notices
 * it raises. Pay results arrive either by deep link or by activity result, and the tests check
 * which JavaScript call each one leaves on the page's web view. A notification-permission prompt
 * comes after a delay and is shown once per version. Test-keys build tags bring a root warning
 * toast, connectivity broadcasts bring toasts, and stopping the last app screen warns. Each test
 * builds home screens through ScreenTestBase and polls with TestSupport.waitFor, since the app's
 * delays run on other threads.
 */
package com.weldeto.namkwong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.weldeto.namkwong.mainapp.BaseApp;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.x5.X5JS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** What comes back to the home screen (pay returns) and the notices it shows (notifications, root, network, leaving). */
@RunWith(RobolectricTestRunner.class)
public class ReturnsAndNoticesTest extends ScreenTestBase {

    @Before
    public void setUp() {
        // Runs before each test, so every home screen starts as if the user had already agreed;
        // SplashActivityTest shows agreeing sets this same flag.
        BaseApp.Companion.setPrivacyPolicy(true);
    }

    private static String lastJs(HomeActivity home) {
        // The result is the last script run on the web view, so a call that never happened leaves
        // the previous value in place; the tests rely on this.
        return shadowOf(home.mWebView).getLastEvaluatedJavascript();
    }

    /** Runs the main looper for a while of real time: the app's delays run on other threads. */
    private static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The condition turns true only once the wall clock passes end, so idleFor(600), for
        // example, keeps waitFor polling for about 600 ms.
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void govPayLinkCallsThePagesPayBackAndAMissingRefNoToastsAFailure() throws Exception {
        ActivityController<HomeActivity> controller = homeController();
        HomeActivity home = controller.get();
        // The pay link reaches the already created home screen as a new intent, and the test waits
        // until payBack is the last script run on the page.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("namkwong://pay/GOVPAY?refNo=R100")));
        TestSupport.waitFor(() -> "javascript:window.payBack()".equals(lastJs(home)));

        // no refNo: a failure toast and no call to the page
        home.mWebView.evaluateJavascript("x", null);
        // The marker script "x" run just before lets the final assertion prove that this link
        // without refNo ran nothing on the page.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("namkwong://pay/GOVPAY")));
        TestSupport.waitFor(() -> ShadowToast.showedToast("支付失敗"));
        assertEquals("x", lastJs(home));
    }

    @Test
    public void payScreenResultsCallPayBackOrCancelPay() throws Exception {
        HomeActivity home = home();
        // PAY_CHOOSER_RESULT_CODE with RESULT_OK and no data already counts as a paid result.
        home.onActivityResult(HomeActivity.PAY_CHOOSER_RESULT_CODE, Activity.RESULT_OK, null);
        assertEquals("javascript:window.payBack()", lastJs(home));
        // With request code 1 the pay_result extra chooses the call: cancel leads to cancelPay and
        // SUCCESS to payBack.
        home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        assertEquals("javascript:cancelPay()", lastJs(home));
        home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pay_result", "SUCCESS"));
        assertEquals("javascript:window.payBack()", lastJs(home));
        home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        home.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        // Coming right after a cancel, this shows that fail also ends with payBack, not cancelPay.
        assertEquals("javascript:window.payBack()", lastJs(home));
    }

    @Test
    public void notificationPromptComesAfterTheDelayAndOncePerVersion() throws Exception {
        // Notifications are switched off in the shadow NotificationManager so that the screen has
        // something to prompt for.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        HomeActivity home = home();
        assertFalse(home.getMProhibitRequestPermission());
        // Right after start there is no prompt and the flag is still false: the prompt comes only
        // after the delay.
        assertNull(promptOn(home));

        AlertDialog prompt = TestSupport.waitFor(() -> promptOn(home)); // about 4 s later
        // The flag is set by the time the prompt shows; the second screen below waits on it as the
        // sign that its own check ran.
        assertTrue(home.getMProhibitRequestPermission());
        assertEquals("請在“通知”中打開通知權限", shadowOf(prompt).getMessage().toString());
        // The positive button must open the system's notification settings for this app's package.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = TestSupport.waitFor(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The version at which the prompt was shown is stored, and the second screen compares
        // against it.
        assertEquals("2.9.10", CustomApplication.getNotification(app));

        // asked at this version: not again
        HomeActivity again = home();
        // The flag turning true shows this screen's check ran; the 600 ms wait then checks that no
        // prompt appears after it.
        TestSupport.waitFor(again::getMProhibitRequestPermission);
        idleFor(600);
        assertNull(promptOn(again));
    }

    /** The prompt shown on this screen (screens earlier tests left open may show their own). */
    private static AlertDialog promptOn(Activity screen) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Each shown dialog's context is unwrapped through ContextWrapper layers until it is
            // this screen or not a wrapper. Only a showing AlertDialog owned by the screen is
            // returned, so dialogs of other screens are ignored.
            Context c = d.getContext();
            while (c instanceof ContextWrapper && c != screen) c = ((ContextWrapper) c).getBaseContext();
            if (c == screen && d instanceof AlertDialog && d.isShowing()) return (AlertDialog) d;
        }
        return null;
    }

    @Test
    public void rootedDeviceIsWarnedAndNetworkChangesAreToasted() throws Exception {
        // With the build tags set to test-keys, the home screen toasts the root alarm.
        ShadowBuild.setTags("test-keys");
        HomeActivity home = home();
        String rootAlarm = home.getString(R.string.txt_root_alarm);
        TestSupport.waitFor(() -> ShadowToast.showedToast(rootAlarm));

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        String mobile = "手機網絡環境已切換到2G/3G/4G網絡", wifi = "手機當前網絡已连接到WiFi環境";
        networkChange(cm, ConnectivityManager.TYPE_MOBILE); // the first event is the state at registration: skipped
        networkChange(cm, -1); // no network: nothing to say
        // Neither event may toast: the first was skipped, and a null network has no text.
        assertFalse(ShadowToast.showedToast(mobile) || ShadowToast.showedToast(wifi));
        // Only from here on do changes toast, mobile and then Wi-Fi, each with its own text.
        networkChange(cm, ConnectivityManager.TYPE_MOBILE);
        TestSupport.waitFor(() -> ShadowToast.showedToast(mobile));
        networkChange(cm, ConnectivityManager.TYPE_WIFI);
        TestSupport.waitFor(() -> ShadowToast.showedToast(wifi));
    }

    private void networkChange(ConnectivityManager cm, int type) {
        // A negative type means no active network; otherwise a connected NetworkInfo of that type
        // becomes the active one.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to registered receivers before the caller
        // checks toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void debugScreenOpensFromThePageAndLeavingTheAppWarns() throws Exception {
        ActivityController<HomeActivity> controller = homeController();
        HomeActivity home = controller.get();
        BaseApp.Companion.getActivityList().retainAll(List.of(home)); // screens earlier tests left open
        X5JS js = bridge(home);
        // The page bridge's intoDAct starts DActivity, as the assertions below show.
        js.intoDAct();
        // The condition is true at once, so waitFor makes a single pass before the started intent
        // is read.
        TestSupport.waitFor(() -> true);
        Intent debug = shadowOf(home).getNextStartedActivity();
        assertEquals(DActivity.class.getName(), debug.getComponent().getClassName());
        // DActivity is built from the recorded intent so that an app screen is running when home
        // stops.
        ActivityController<DActivity> d = Robolectric.buildActivity(DActivity.class, debug).setup();

        String warning = home.getString(R.string.activity_safe_warning);
        controller.pause().stop(); // went to another screen of the app: no warning
        idleFor(600);
        assertFalse(ShadowToast.showedToast(warning));
        d.pause().stop(); // left the app
        // Stopping DActivity, the last open screen, is what raises the warning toast.
        TestSupport.waitFor(() -> ShadowToast.showedToast(warning));
    }
}
