/*
 * Robolectric tests that drive the home page's bridge to start the PDF and APK download services
 * and then check the saved files, toasts and notifications. A bridge call only queues a service
 * start. The test then runs that service itself, either with runPdfService or with buildService,
 * against a local Backend that serves files from the stubs data folder. PostedNotifications
 * records the channel of every posted notification, and MediaStoreStandIn turns media-store
 * inserts into real files under public Downloads. Static state is shared between tests:
 * CustomApplication.mIsDownloading, PostedNotifications.channels and the toast shadow. Each test
 * resets or waits on whichever of these it reads.
 */
package com.weldeto.namkwong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.receiver.NotificationBroadcastReceiver;
import com.weldeto.namkwong.service.APKDownloadService;
import com.weldeto.namkwong.service.PDFDownloadService;
import com.weldeto.namkwong.x5.X5JS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** PDF e-bills and the APK update, from the home page's bridge to the files and notifications. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends ScreenTestBase {

    /**
     * Its shadow holds every notification the services post, so the tests can count them and read
     * their content.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * These are the files the Backend serves under files/, so each download is compared byte for
     * byte against its source here.
     */
    private final File data = new File("stubs/backend/data");

    @Test
    @Config(shadows = PostedNotifications.class)
    public void pdfBillsAreSavedInTheBillsFolderWithNotifications() throws Exception {
        // The list is static and outlives a single test, so it is emptied before this test posts
        // anything.
        PostedNotifications.channels.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        try (Backend b = new Backend()) {
            // Two items share one source URL under different names, so each name must still get
            // its own file and its own notification.
            bridge(home()).downloadFiles("[{\"name\":\"2024-01.pdf\",\"url\":\"" + b.url + "files/bill.pdf\"},"
                    + "{\"name\":\"2024-02.pdf\",\"url\":\"" + b.url + "files/bill.pdf\"}]");
            runPdfService();
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "電子賬單");
            File second = new File(dir, "2024-02.pdf");
            // Downloads run off the main thread, so the test waits until the second file has bytes
            // and the busy flag has dropped.
            TestSupport.waitForDelayed(() -> second.length() > 0 && !CustomApplication.mIsDownloading);
            byte[] pdf = Files.readAllBytes(new File(data, "bill.pdf").toPath());
            assertArrayEquals(pdf, Files.readAllBytes(new File(dir, "2024-01.pdf").toPath()));
            assertArrayEquals(pdf, Files.readAllBytes(second.toPath()));
            // The download channel only shows up in the recorded list, because the progress
            // notification that used it is gone by now, as the next line checks.
            assertTrue(PostedNotifications.channels.contains("com.weldeto.namkwong.download"));
            assertNull(shadowOf(nm).getNotification(R.layout.item_notification_update));
            Set<String> done = new HashSet<>();
            // Every notification left must be a completed one on the normal channel, and each one
            // names its file's path in the progress text view.
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                assertEquals("com.weldeto.namkwong.normal", n.getChannelId());
                done.add(text(n, R.id.tv_text_progress));
            }
            // A set is compared, so the order in which the two downloads finish does not matter.
            assertEquals(Set.of("路徑:/Download/電子賬單/2024-01.pdf", "路徑:/Download/電子賬單/2024-02.pdf"), done);
        }
    }

    @Test
    public void emptyListAndItemWithoutUrl() throws Exception {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        try (Backend b = new Backend()) {
            X5JS bridge = bridge(home());
            // An empty JSON array should only toast, and the busy flag must stay false so later
            // downloads are not blocked.
            bridge.downloadFiles("[]");
            runPdfService();
            assertEquals("沒有可下載的文件!", TestSupport.waitForDelayed(ShadowToast::getTextOfLatestToast));
            assertFalse(CustomApplication.mIsDownloading);

            // Three cases in one batch: an item with no url, an item whose url the server lacks,
            // and a good one. Each failure toasts its own name.
            bridge.downloadFiles("[{\"name\":\"缺.pdf\"},{\"name\":\"無.pdf\",\"url\":\"" + b.url + "files/none.pdf\"},"
                    + "{\"name\":\"b.pdf\",\"url\":\"" + b.url + "files/bill.pdf\"}]");
            runPdfService();
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "電子賬單/b.pdf");
            TestSupport.waitForDelayed(() -> saved.length() > 0 && !CustomApplication.mIsDownloading);
            assertTrue(ShadowToast.showedToast("缺.pdf下載失敗"));
            assertTrue(ShadowToast.showedToast("無.pdf下載失敗")); // the server has no such file
            // Only the good item leaves a notification, which is its completed one.
            assertEquals(1, shadowOf(nm).size());
        }
    }

    @Test
    public void newVersionIsDownloadedAndItsNotificationOpensTheInstaller() throws Exception {
        try (Backend b = new Backend()) {
            // The version check starts APKDownloadService with an APK_URL built from the backend
            // base, as the next lines assert.
            bridge(home()).checkNewVersion();
            Intent start = TestSupport.waitForDelayed(() -> shadowOf(app).getNextStartedService());
            assertEquals(APKDownloadService.class.getName(), start.getComponent().getClassName());
            assertEquals(b.url + "files/app.apk", start.getStringExtra("APK_URL"));
            Robolectric.buildService(APKDownloadService.class, start).create().startCommand(0, 1);

            // The notification id is the completed layout id, so its presence means the APK was
            // fully written.
            Notification done = TestSupport.waitForDelayed(() -> shadowOf(nm).getNotification(R.layout.item_notification_completed));
            File apk = new File(app.getExternalFilesDir("download"), "NkWongUpgrade.apk");
            assertArrayEquals(Files.readAllBytes(new File(data, "app.apk").toPath()), Files.readAllBytes(apk.toPath()));
            PendingIntent tap = done.contentIntent;
            // The tap is an immutable broadcast, and sending it makes the receiver start the
            // installer activity.
            assertTrue(shadowOf(tap).isBroadcast() && shadowOf(tap).isImmutable());
            tap.send();
            Intent installer = TestSupport.waitForDelayed(() -> shadowOf(app).getNextStartedActivity());
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            // The APK is exposed through the app's FileProvider authority under the download path,
            // not as a file URI.
            assertEquals("content://com.weldeto.namkwong.fileProvider/download/NkWongUpgrade.apk", installer.getData().toString());
        }
    }

    @Test
    public void apkWithoutUrlOrOfTheWrongSize() throws Exception {
        // With an empty URL the failure shows up at once, so the toast is read without waiting and
        // no notification is posted.
        Robolectric.buildService(APKDownloadService.class, new Intent(app, APKDownloadService.class).putExtra("APK_URL", ""))
                .create().startCommand(0, 1);
        assertEquals("下載失敗", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(nm).size());

        // Cleared so that the next check sees only this download's toast.
        ShadowToast.reset();
        try (Backend b = new Backend()) { // the server has no such file
            APKDownloadService service = Robolectric.buildService(APKDownloadService.class,
                    new Intent(app, APKDownloadService.class).putExtra("APK_URL", b.url + "files/none.apk")).create().startCommand(0, 1).get();
            assertEquals("下載失敗", TestSupport.waitForDelayed(ShadowToast::getTextOfLatestToast));
            TestSupport.waitForDelayed(() -> shadowOf(service).isStoppedBySelf());
            assertEquals(0, shadowOf(nm).size());
        }

        // A 10-byte file is sent with an expected size of 96, so the receiver's size check must
        // refuse it and start no installer.
        File apk = new File(app.getExternalFilesDir("download"), "NkWongUpgrade.apk");
        Files.write(apk.toPath(), new byte[10]);
        app.sendBroadcast(new Intent(app, NotificationBroadcastReceiver.class).setAction("ACTION_NOTIFICATION_INSTALL_APK")
                .putExtra("APK_URL", apk.getPath()).putExtra("APK_FILE_SIZE", 96));
        // The broadcast is delivered on the main looper, so the looper is idled before reading the
        // toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("文件出錯,請重新下載!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ------------------------------------------------------------------------------------------

    /** Runs the service the bridge started, as the system would. */
    private void runPdfService() throws Exception {
        // Takes the oldest queued service start and fails unless it targets PDFDownloadService;
        // each bridge call must be followed by exactly one run.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PDFDownloadService.class.getName(), start.getComponent().getClassName());
        // The service is created and given one start command, with flags 0 and startId 1, just as
        // the system would deliver it.
        Robolectric.buildService(PDFDownloadService.class, start).create().startCommand(0, 1);
    }

    private String text(Notification n, int id) {
        // Inflates the notification's RemoteViews to read one view's text, so it needs a
        // notification with a custom contentView.
        return ((TextView) n.contentView.apply(app, null).findViewById(id)).getText().toString();
    }

    /** Notes the channel of every notification posted, also of those cancelled since (the progress one). */
    @Implements(NotificationManager.class)
    public static class PostedNotifications extends ShadowNotificationManager {
        /**
         * Static because Robolectric creates the shadow per manager, while the test reads the list
         * by class.
         */
        static final List<String> channels = new ArrayList<>();

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            // The channel is recorded before delegating, so notifications cancelled later still
            // count.
            channels.add(notification.getChannelId());
            super.notify(tag, id, notification);
        }
    }

    /** The system's media store as far as the app uses it: a new download is a file at RELATIVE_PATH/DISPLAY_NAME. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Row ids start at 1 and grow with each insert on this provider instance.
         */
        private int rows;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The inserted relative path is resolved against public storage, giving the same
            // folder the test builds for its expected files.
            File dir = Environment.getExternalStoragePublicDirectory(values.getAsString(MediaStore.Downloads.RELATIVE_PATH));
            File file = new File(dir, values.getAsString(MediaStore.Downloads.DISPLAY_NAME));
            Uri row = ContentUris.withAppendedId(uri, ++rows);
            // The resolver's shadow hands out a stream for this row URI, and the file is opened
            // only when the app writes to it.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    // The folder is created on first open, because the bills folder need not exist
                    // yet.
                    dir.mkdirs();
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    return null;
                }
            });
            return row;
        }

        @Override public boolean onCreate() { return true; }
        /**
         * The app only inserts and writes, so the other provider calls return nothing.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
