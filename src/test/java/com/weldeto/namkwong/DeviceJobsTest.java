/*
 * Robolectric tests drive the home screen's bridge X5JS as the page would and check the device
 * side: scanning, location, maps, dialing, file choosing and runtime permission prompts. Each test
 * builds a HomeActivity through ScreenTestBase and calls a bridge method. It then plays the
 * system's part by answering permission requests in answerPermission, feeding scanner frames in
 * scan or delivering activity results. It asserts on the last script the web view evaluated and on
 * started intents, dialogs and toasts. The answered field makes each answer wait for a new request
 * instead of reusing the previous one.
 */
package com.weldeto.namkwong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.weldeto.namkwong.mainapp.BaseApp;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.permission.PermissionManager;
import com.weldeto.namkwong.permission.PermissionResult;
import com.weldeto.namkwong.x5.X5JS;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Device jobs the home page asks for through its bridge X5JS. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends ScreenTestBase {

    /**
     * Runs before each test, so storage checks in the app find an external directory.
     */
    @Before
    public void storage() {
        ShadowEnvironment.addExternalDir("sdcard"); // Environment.isExternalStorageManager() reads it
    }

    /**
     * Reads what the page would see: the last script the shadow WebView evaluated, for example
     * javascript:getScanMsg("NK-1").
     */
    private static String lastScript(HomeActivity home) {
        return shadowOf(home.mWebView).getLastEvaluatedJavascript();
    }

    /**
     * The request answered last; answerPermission waits until the activity's latest request
     * differs from it, so one request is never answered twice.
     */
    private ShadowActivity.PermissionsRequest answered;

    /** Answers the screen's latest runtime permission request the way the system does. */
    private void answerPermission(Activity activity, boolean grant, boolean askAgain) throws Exception {
        // Polls until a request newer than the last answered one appears.
        ShadowActivity.PermissionsRequest request = TestSupport.waitFor(() ->
                shadowOf(activity).getLastRequestedPermission() != answered ? shadowOf(activity).getLastRequestedPermission() : null);
        answered = request;
        // Both start queues are drained, so the later getNextStarted… assertions see only the
        // app's own intents, not the permission prompt.
        shadowOf(activity).getNextStartedActivity(); // the system's prompt screen
        shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.requestedPermissions;
        int[] results = new int[names.length];
        // A grant is written to the shadow application before the callback, so checks made inside
        // onRequestPermissionsResult already see it; askAgain sets
        // shouldShowRequestPermissionRationale, which tells a refusal that may be asked again from
        // a permanent one.
        for (String name : names) {
            if (grant) shadowOf(app).grantPermissions(name);
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(name, askAgain);
        }
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, written for every requested name.
        Arrays.fill(results, grant ? 0 : -1);
        activity.onRequestPermissionsResult(request.requestCode, names, results);
        // Idles the main looper, so work posted by the callback has run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scanner stand-in: delivers frames with these codes until the scan screen answers. */
    private static Intent scan(HuaWeiMultiModeScanActivity scan, String... codes) throws Exception {
        // Each poll builds one 600 x 600 frame with the codes side by side, each in a 150 px
        // square, code i spanning x from 200i to 200i + 150. It stops once the screen is finishing
        // or its preview layout is visible.
        TestSupport.waitFor(() -> {
            Bitmap frame = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
            HmsScan[] found = new HmsScan[codes.length];
            for (int i = 0; i < codes.length; i++) found[i] = new HmsScan(codes[i], new Rect(i * 200, 0, i * 200 + 150, 150), frame);
            RemoteView.deliverScans(found);
            return scan.isFinishing() || scan.findViewById(R.id.hua_wei_multi_mode_scan_fl_preview).getVisibility() == View.VISIBLE;
        });
        // Null when the screen has set no result, as with several battery codes waiting for a
        // pick.
        return shadowOf(scan).getResultIntent();
    }

    /** J9: scan → camera permission → scan screen → one code goes back to the page as getScanMsg. */
    @Test
    public void scanHandsTheCodeToThePage() throws Exception {
        // The camera permission is granted up front, so scanQR goes straight to the scan screen
        // without prompts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = home();
        bridge(home).scanQR(false);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HomeActivity.SCAN_RESULT_CODE, request.requestCode);
        HuaWeiMultiModeScanActivity screen = start(HuaWeiMultiModeScanActivity.class, request.intent);
        // The trailing newline is gone by the time the code reaches the page, as the expected
        // "NK-1" shows.
        Intent result = scan(screen, "NK-1\n");
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("javascript:getScanMsg(\"NK-1\")", lastScript(home));

        // the ZXing screen answers the same way when started
        home.startActivityForResult(new Intent(home, ScanActivity.class), HomeActivity.SCAN_RESULT_CODE);
        request = shadowOf(home).getNextStartedActivityForResult();
        ScanActivity zxing = start(ScanActivity.class, request.intent);
        // The ZXing screen reports SCAN_RESULT_CODE as its result code rather than RESULT_OK, and
        // the home screen still passes the code on.
        assertTrue(((QRCodeView) zxing.findViewById(R.id.zxingview)).deliverScanResult("ZX-2"));
        assertEquals(HomeActivity.SCAN_RESULT_CODE, shadowOf(zxing).getResultCode());
        shadowOf(home).receiveResult(request.intent, shadowOf(zxing).getResultCode(), shadowOf(zxing).getResultIntent());
        assertEquals("javascript:getScanMsg(\"ZX-2\")", lastScript(home));
    }

    /** J9 battery scan: several codes show the pick overlay and a tap picks one; manual input sends type 2. */
    @Test
    public void batteryScanPicksOneOfSeveralOrIsTypedByHand() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = home();
        bridge(home).scanQR(true);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        HuaWeiMultiModeScanActivity screen = start(HuaWeiMultiModeScanActivity.class, request.intent);
        // Two codes do not finish the screen: no result is set, and the pick overlay is shown
        // instead.
        assertNull(scan(screen, "BAT-A", "BAT-B"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the picker is laid out
        // BAT-B is code 1, so its box spans x 200 to 350 and y 0 to 150 in the frame; its centre
        // (275, 75) is scaled by cover width / 600 and height / 600 for the touch below.
        View cover = screen.findViewById(R.id.hua_wei_multi_mode_scan_iv_preview_cover);
        // the middle of BAT-B as the picker shows the 600 x 600 frame, stretched over the screen
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 275f * cover.getWidth() / 600, 75f * cover.getHeight() / 600, 0));
        assertTrue(screen.isFinishing());
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        // A picked code arrives as batteryScanResult with type 1; the manual-input button below
        // gives type 2 with an empty message.
        assertEquals("javascript:batteryScanResult('{\"type\":1,\"message\":\"BAT-B\"}')", lastScript(home));

        bridge(home).scanQR(true);
        request = shadowOf(home).getNextStartedActivityForResult();
        screen = start(HuaWeiMultiModeScanActivity.class, request.intent);
        screen.findViewById(R.id.btn_manual_input).performClick();
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals("javascript:batteryScanResult('{\"type\":2,\"message\":\"\"}')", lastScript(home));
    }

    /** J33: after consent and the location permission the AMap client runs and the page is told getLocations(). */
    @Test
    public void locationAfterConsentAndPermission() throws Exception {
        // Consent is given before the screen is built, and the test then expects the screen to
        // hold an AMap client.
        BaseApp.Companion.setPrivacyPolicy(true);
        HomeActivity home = home();
        AMapLocationClient client = home.getMLocationClient();
        assertNotNull(client);
        bridge(home).location();
        // Granting fine location starts the client; coarse is granted afterwards, and the test
        // then waits for the page to get getLocations().
        answerPermission(home, true, false);
        assertTrue(client.isStarted());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION); // the system grants both
        TestSupport.waitFor(() -> "javascript:window.getLocations()".equals(lastScript(home)));
    }

    /** J33 refused: the dialog, once per version, leads to the settings screen; coming back reloads the page. */
    @Test
    public void refusedLocationLeadsToSettingsOncePerVersion() throws Exception {
        BaseApp.Companion.setPrivacyPolicy(true);
        HomeActivity home = home();
        // A refusal that cannot be asked again (askAgain false) makes the screen show its
        // explanation AlertDialog.
        bridge(home).requestLocationPermission();
        answerPermission(home, false, false);
        AlertDialog dialog = TestSupport.waitFor(ShadowAlertDialog::getLatestAlertDialog);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("打開定位許可權"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // After the dialog the stored location record holds the app version "2.9.10", and the
        // second screen below then skips the dialog.
        assertEquals("2.9.10", CustomApplication.getLocation(app));
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // Coming back from settings, even cancelled, reloads the bundled index page.
        assertEquals("file:///android_asset/web/index.html", shadowOf(home.mWebView).getLastLoadedUrl());

        // A fresh screen of the same version that is denied again shows no AlertDialog.
        ShadowAlertDialog.reset();
        HomeActivity again = home();
        again.startLocation(PermissionResult.deny(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** J34: only the installed maps apps are offered; a tap navigates there with the place. */
    @Test
    public void mapsListsInstalledAppsAndNavigates() throws Exception {
        // Only these two packages are installed, so only the Tencent and Google rows may be
        // visible.
        for (String pkg : new String[]{"com.tencent.map", "com.google.android.apps.maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        HomeActivity home = home();
        bridge(home).openMapSelect("{\"name\":\"測試站\",\"longitude\":113.55,\"latitude\":22.19}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_tencent_maps).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_google_maps).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_baidu_map).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_a_map).getVisibility());
        dialog.findViewById(R.id.ll_tencent_maps).performClick();
        assertFalse(dialog.isShowing());
        Intent nav = shadowOf(home).getNextStartedActivity();
        assertEquals("com.tencent.map", nav.getPackage());
        // The place name appears percent-encoded, and tocoord puts latitude before longitude
        // (22.19,113.55).
        assertTrue(nav.getDataString(), nav.getDataString().contains("to=%E6%B8%AC%E8%A9%A6%E7%AB%99&tocoord=22.19,113.55"));
    }

    /** J35: a ready SIM opens the dialer with the number. */
    @Test
    public void callOpensTheDialer() throws Exception {
        // The dialer opens only with a ready SIM here; noSimOrNoMapsApp covers the absent case.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        HomeActivity home = home();
        bridge(home).telephone("28888888");
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:28888888", dial.getDataString());
    }

    /** J37: explanation dialog, toast on a refusal that may be asked again, settings dialog on a permanent one, storage on Android 11+. */
    @Test
    public void permissionPromptsExplainAndLeadToSettings() throws Exception {
        // Without a camera grant, scanQR first shows the PermissionUseInstructionsDialog fragment;
        // confirming closes it, and the runtime request follows.
        HomeActivity home = home();
        bridge(home).scanQR(false);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment explain = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PermissionUseInstructionsDialog");
        explain.getDialog().findViewById(R.id.tv_confirm).performClick(); // its button closes it
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("PermissionUseInstructionsDialog"));
        // Refused but askable again: only a toast, with no dialog and no started activity.
        answerPermission(home, false, true);
        assertEquals("您已拒絕相機權限，相關功能將無法使用", ShadowToast.getTextOfLatestToast());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("PermissionUseInstructionsDialog"));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        bridge(home).scanQR(false);
        // Refused permanently: the refuse dialog appears, and its confirm button opens the app
        // details settings and closes the dialog.
        answerPermission(home, false, false);
        Dialog refuse = ShadowDialog.getLatestDialog();
        assertEquals("相機權限已被禁止，是否前往設置開啟？", ((TextView) refuse.findViewById(R.id.tv_desc)).getText().toString());
        refuse.findViewById(R.id.tv_confirm).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
        assertFalse(refuse.isShowing());

        // MODE_ERRORED for MANAGE_EXTERNAL_STORAGE means all-files access is not granted, so
        // picking a photo from the chooseFile popup leads, through a dialog, to the all-files
        // access settings screen.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        bridge(home).chooseFile(false, false, "");
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }

    /** PermissionManager: a permission refused once is asked for again, and each request gets its own answer. */
    @Test
    public void permissionManagerAsksAgainAndAnswersEachRequest() throws Exception {
        HomeActivity home = home();
        List<List<String>> answers = new ArrayList<>();
        // A copy is stored, so later changes to the passed list cannot alter the recorded answers.
        PermissionManager.PermissionListener listener = (code, refused) -> answers.add(new ArrayList<>(refused));
        PermissionManager.INSTANCE.addPermissionListener(listener);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Two identical requests, each refused with rationale allowed: the manager must ask again
        // and report one answer per request, giving two [CAMERA] entries.
        for (int i = 0; i < 2; i++) {
            PermissionManager.INSTANCE.requestPermission(7, home, new ArrayList<>(List.of(Manifest.permission.CAMERA)));
            answerPermission(home, false, true);
        }
        // Removed before asserting, so the singleton does not keep this listener for other tests.
        PermissionManager.INSTANCE.removePermissionListener(listener);
        assertEquals(List.of(List.of(Manifest.permission.CAMERA), List.of(Manifest.permission.CAMERA)), answers);
    }

    /** Empty results: no SIM, no maps app installed. */
    @Test
    public void noSimOrNoMapsApp() throws Exception {
        // With the SIM absent, telephone starts nothing.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        HomeActivity home = home();
        bridge(home).telephone("28888888");
        assertNull(shadowOf(home).getNextStartedActivity());

        bridge(home).openMapSelect("{\"name\":\"測試站\",\"longitude\":113.55,\"latitude\":22.19}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no maps app installed, the AMap row stays visible and falls back to a web url with
        // longitude before latitude (113.55,22.19).
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_a_map).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_google_maps).getVisibility());
        dialog.findViewById(R.id.ll_a_map).performClick();
        Intent nav = shadowOf(home).getNextStartedActivity();
        assertNull(nav.getPackage()); // AMap's web page, not the missing app
        assertTrue(nav.getDataString(), nav.getDataString().startsWith("https://uri.amap.com/navigation?to=113.55,22.19,"));
    }
}
