/*
 * Robolectric tests of SplashActivity's start. On a first start the consent dialog shows two
 * policy links, and refusing closes the screen. The dialog also survives the screen being
 * recreated. Agreeing stores consent, starts services, fetches the opening ad and goes home. A
 * later start skips the dialog and clears an ad stored earlier when the server cannot be reached.
 * The PrivacyDialog fragment is found by its tag, and assertGoesHome checks the HomeActivity
 * intent the screen starts.
 */
package com.weldeto.namkwong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.weldeto.namkwong.mainapp.BaseApp;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.manager.FileManager;
import com.weldeto.namkwong.ui.dialog.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static Dialog consentDialog(SplashActivity activity) throws Exception {
        // Retries while the fragment is missing or has not built its dialog yet.
        return TestSupport.waitFor(() -> {
            PrivacyDialog fragment = (PrivacyDialog) activity.getSupportFragmentManager().findFragmentByTag("PrivacyDialog");
            return fragment == null ? null : fragment.getDialog();
        });
    }

    /** HomeActivity, started with ACTION_MAIN by the splash screen, which then closes. */
    private static void assertGoesHome(SplashActivity activity) throws Exception {
        Intent home = TestSupport.waitFor(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartShowsTheConsentDialogWithItsLinksAndRefusalCloses() throws Exception {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = consentDialog(activity);
        assertTrue(dialog.isShowing());

        TextView text = dialog.findViewById(R.id.tv_desc);
        // The clickable spans in the description are the policy links, and there must be exactly
        // two.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Link i opens WebviewActivity with active=i, so the first gives active=0 and the second
        // active=1.
        for (int i = 0; i < 2; i++) {
            links[i].onClick(text);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("https://app.example/resources/privacypolicy.html?s=1&l=1&active=" + i,
                    page.getStringExtra(WebviewActivity.Companion.getKey_url()));
        }

        // Cancel finishes the splash screen and leaves the consent flag false.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(BaseApp.Companion.getPrivacyPolicy());
    }

    @Test
    public void consentDialogRestoredWithTheScreenClosesOnConfirm() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        consentDialog(controller.get());
        controller.recreate(); // e.g. the screen turned: the dialog comes back without its listener
        Dialog restored = consentDialog(controller.get());
        // Confirming on the restored dialog must still close it even after recreation.
        restored.findViewById(R.id.tv_confirm).performClick();
        // Idling the main looper lets the dismissal run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(restored.isShowing());
    }

    @Test
    public void agreeingStoresConsentStartsTheServicesFetchesTheAdAndGoesHome() throws Exception {
        // Prepares the file downloader's service, which agreeing starts.
        TestSupport.hostFileDownloaderService();
        try (Backend b = new Backend()) {
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            consentDialog(activity).findViewById(R.id.tv_confirm).performClick();

            assertTrue(BaseApp.Companion.getPrivacyPolicy());
            // The downloader holding this application as its context shows that initService ran.
            assertSame(activity.getApplication(), FileDownloadHelper.getAppContext()); // initService ran
            assertGoesHome(activity);
            assertTrue(b.log().contains("GET /gasstation_app/aBanner/findOpeningAd"));
            // The ad image arrives after a delay, hence waitForDelayed for the main background.
            TestSupport.waitForDelayed(() -> FileManager.INSTANCE.getMainBackground() != null);
        }
    }

    @Test
    public void laterStartSkipsTheDialogAndGoesOnWithoutNetwork() throws Exception {
        BaseApp.Companion.setPrivacyPolicy(true);
        // An ad file and ad URL left from an earlier start, which the assertions below expect to
        // be removed.
        Files.write(FileManager.INSTANCE.getMainBackgroundFile().toPath(), new byte[]{1}); // an old ad
        CustomApplication.sInstances.setAdWebUrl("http://127.0.0.1/files/old.png");
        // The socket closes at once, leaving a local port with nothing listening, so every request
        // to this server fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("namkwong.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        try {
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertGoesHome(activity);
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("PrivacyDialog"));
            assertNull(CustomApplication.sInstances.getAdWebUrl());
            assertFalse(FileManager.INSTANCE.getMainBackgroundFile().exists());
        } finally {
            // Cleared in finally so that later tests use the default server.
            System.clearProperty("namkwong.server");
        }
    }
}
