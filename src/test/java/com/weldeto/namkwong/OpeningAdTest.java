/*
 * Robolectric tests of the opening ad, from the back-end replacement to the overlay on the home
 * screen. setUp writes one ad line into a temp data folder that each test's Backend serves.
 * fetchAd calls HttpManager and waits until the ad bean, its icon and the cached image are all
 * ready. Then HomeActivity or MainActivity is shown, and the overlay's views, started activities
 * and the Backend's request log are checked. State lives in singletons: HttpManager's bean, the
 * application's ad URL, FileManager's cached background and SharedPrefHelper's background time.
 */
package com.weldeto.namkwong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weldeto.namkwong.bean.OpenBean;
import com.weldeto.namkwong.http.HttpManager;
import com.weldeto.namkwong.mainapp.BaseApp;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.manager.FileManager;
import com.weldeto.namkwong.util.SharedPrefHelper;
import com.weldeto.namkwong.x5.X5JS;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** The opening ad: fetched from the back-end replacement, downloaded, shown over the home screen. */
@RunWith(RobolectricTestRunner.class)
public class OpeningAdTest extends ScreenTestBase {

    /**
     * A fresh temp folder per test, served as the Backend's data root.
     */
    private Path data;

    @Before
    public void setUp() throws Exception {
        BaseApp.Companion.setPrivacyPolicy(true);
        // The downloader service is hosted and the app's services are set up before any ad is
        // fetched.
        TestSupport.hostFileDownloaderService();
        CustomApplication.sInstances.initService();
        data = Files.createTempDirectory("ads");
        // Copied so that files/ad1.png resolves on the Backend.
        Files.copy(Paths.get("stubs/backend/data/ad1.png"), data.resolve("ad1.png"));
        // Fields are pipe-separated. Here {base} becomes the Backend URL, as the tapped page b.url
        // + files/ad1.html shows, and the fourth field becomes urlType, 1 here and 0 in the second
        // line.
        ads("1|files/ad1.png|{base}files/ad1.html|1|{\"page\":\"promotion\"}");
    }

    private void ads(String line) throws Exception {
        // Each call replaces the whole ad list, and an empty line means the server has no ad.
        Files.writeString(data.resolve("ads.txt"), line);
    }

    /** requestFindOpeningAd as the start screens call it, waiting for the ad with this urlType. */
    private static void fetchAd(int urlType) throws Exception {
        // The callback's result is ignored; the outcome is read back from HttpManager.
        HttpManager.INSTANCE.requestFindOpeningAd(dsl -> null);
        // The fetch, the icon and the image cache finish at different times, so all of them are
        // waited for, together with the expected urlType.
        TestSupport.waitForDelayed(() -> {
            OpenBean ad = HttpManager.INSTANCE.getOpenBean();
            return ad != null && ad.getUrlType() == urlType
                    && ad.getIcon() != null && !CustomApplication.getPhoto(CustomApplication.sInstances).isEmpty();
        });
    }

    @Test
    public void adIsDownloadedAndShownWithCountdownThenClosed() throws Exception {
        try (Backend b = new Backend(data.toString())) {
            fetchAd(1);
            // The ad URL held by the application is the image URL until the ad is closed.
            assertEquals(b.url + "files/ad1.png", CustomApplication.sInstances.getAdWebUrl());
            assertNotNull(FileManager.INSTANCE.getMainBackground());

            HomeActivity home = home();
            View ad = home.findViewById(R.id.fl_ad_container);
            TextView seconds = home.findViewById(R.id.tv_skip);
            TestSupport.waitFor(() -> ad.getVisibility() == View.VISIBLE);
            assertNotNull(ad.getBackground());
            assertEquals(View.VISIBLE, home.findViewById(R.id.advertise_bt).getVisibility());
            // The countdown starts at 5.
            TestSupport.waitFor(() -> "5".contentEquals(seconds.getText()));

            // Skipping hides the overlay and clears the stored ad URL.
            home.findViewById(R.id.ll_skip).performClick();
            assertEquals(View.GONE, ad.getVisibility());
            assertNull(CustomApplication.sInstances.getAdWebUrl());

            // startAd shows the overlay again, and with no tap the countdown hides it.
            home.startAd(); // shown again (as on a new intent): the countdown closes it by itself
            assertEquals(View.VISIBLE, ad.getVisibility());
            TestSupport.waitFor(() -> ad.getVisibility() == View.GONE);
        }
    }

    @Test
    public void tappingTheAdOpensItsPageOrHandsItToTheHomePage() throws Exception {
        try (Backend b = new Backend(data.toString())) {
            fetchAd(1);
            HomeActivity home = home();
            View ad = home.findViewById(R.id.fl_ad_container);
            TestSupport.waitFor(() -> ad.getVisibility() == View.VISIBLE);

            // For urlType 1 a tap opens ExternalWebActivity with the ad page and hides the
            // overlay. The Backend then logs event #1, which carries node.
            home.findViewById(R.id.advertise_bt).performClick();
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(ExternalWebActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(b.url + "files/ad1.html", page.getStringExtra("URL"));
            assertEquals(View.GONE, ad.getVisibility());
            TestSupport.waitFor(() -> b.log().stream().anyMatch(l -> l.startsWith("EVENT #1 ") && l.contains("node")));

            // an in-page target: the tap comes first, the page's bridge call then opens it
            ads("2|files/ad1.png|{base}files/ad1.html|0|{\"page\":\"promotion\"}");
            fetchAd(0);
            home.startAd();
            home.findViewById(R.id.advertise_bt).performClick();
            // For urlType 0 the tap starts nothing; the page's openInnerAd call then passes the
            // ad's params to onADOpen.
            assertNull(shadowOf(home).getNextStartedActivity());
            X5JS js = bridge(home);
            js.openInnerAd();
            TestSupport.waitFor(() -> "javascript:onADOpen('{\"page\":\"promotion\"}')".equals(shadowOf(home.mWebView).getLastLoadedUrl()));

            // the page's call first, the tap then opens it at once
            home.mWebView.loadUrl("file:///android_asset/web/index.html");
            js.openInnerAd();
            home.startAd();
            home.findViewById(R.id.advertise_bt).performClick();
            // With openInnerAd called first, the tap sends onADOpen at once.
            assertEquals("javascript:onADOpen('{\"page\":\"promotion\"}')", shadowOf(home.mWebView).getLastLoadedUrl());
        }
    }

    @Test
    public void mainActivityShowsTheAdThenGoesHomeAndGoesOnWithoutAnAd() throws Exception {
        try (Backend b = new Backend(data.toString())) {
            fetchAd(1);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // MainActivity moves to HomeActivity after showing the ad, then finishes.
            Intent next = TestSupport.waitFor(() -> shadowOf(main).getNextStartedActivity()); // after the 3 s ad
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(main.isFinishing());
            assertEquals(1, main.getMReqResult().getAdOPenBean().getUrlType());
            // The show task ran to completion and was not cancelled.
            assertTrue(main.getMShowAdvertiseTask().isCompleted() && !main.getMShowAdvertiseTask().isCancelled());

            ads(""); // no ad: the cached image goes and the app still goes on
            MainActivity bare = Robolectric.buildActivity(MainActivity.class).setup().get();
            next = TestSupport.waitFor(() -> shadowOf(bare).getNextStartedActivity());
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            // Without an ad, no show task is created, the cached image is deleted and the ad URL
            // is cleared.
            assertNull(bare.getMShowAdvertiseTask());
            assertFalse(FileManager.INSTANCE.getMainBackgroundFile().exists());
            assertNull(CustomApplication.sInstances.getAdWebUrl());
        }
    }

    @Test
    public void afterThreeHoursInTheBackgroundAFreshAdIsShownOrTheOverlayCloses() throws Exception {
        try (Backend b = new Backend(data.toString())) {
            fetchAd(1);
            ActivityController<HomeActivity> controller = homeController();
            HomeActivity home = controller.get();
            View ad = home.findViewById(R.id.fl_ad_container);
            home.findViewById(R.id.ll_skip).performClick();

            controller.pause().stop();
            // Stopping saves the time the app went to the background, so it must be within a
            // minute of now.
            long left = SharedPrefHelper.getInstance().getEnterBackgroundTime();
            assertTrue(Math.abs(System.currentTimeMillis() - left) < 60_000);
            controller.restart().resume(); // back within three hours: no new ad
            controller.pause().stop();
            // 10,800,000 ms is three hours, so this back-dated time makes the next resume fetch
            // again; the count of 2 covers the first fetch and the refetch.
            SharedPrefHelper.getInstance().saveEntersBackgroundTime(System.currentTimeMillis() - 10_800_000L);
            controller.restart().resume();
            TestSupport.waitFor(() -> ad.getVisibility() == View.VISIBLE);
            assertEquals(2, b.log().stream().filter(l -> l.startsWith("GET /gasstation_app/aBanner/findOpeningAd")).count());

            // no ad any more: the overlay closes and the cached image goes
            ads("");
            home.findViewById(R.id.ll_skip).performClick();
            controller.pause().stop();
            SharedPrefHelper.getInstance().saveEntersBackgroundTime(System.currentTimeMillis() - 10_800_000L);
            controller.restart().resume();
            // The third request returns no ad, so the cached image is deleted, the overlay stays
            // hidden and the bean and ad URL are cleared.
            TestSupport.waitFor(() -> b.log().stream().filter(l -> l.startsWith("GET /gasstation_app/aBanner/findOpeningAd")).count() == 3);
            TestSupport.waitFor(() -> !FileManager.INSTANCE.getMainBackgroundFile().exists());
            assertEquals(View.GONE, ad.getVisibility());
            assertNull(HttpManager.INSTANCE.getOpenBean());
            assertNull(CustomApplication.sInstances.getAdWebUrl());
        }
    }
}
