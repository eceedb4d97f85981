package com.weldeto.namkwong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import android.content.ComponentName;
import android.content.Intent;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the main looper until a condition holds: the app's timers run on RxJava's and coroutines' own threads. */
public final class TestSupport {

    private TestSupport() {}

    /**
     * Hosts FileDownloader's download service in this process (Robolectric binds services with a
     * null binder), its messages going straight to the app's listeners. Call it before
     * FileDownloader.setup (initService).
     */
    public static void hostFileDownloaderService() {
        if (FileDownloadHelper.getAppContext() != null) FileDownloader.getImpl().unBindService(); // left from an earlier test
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        FileDownloader.disableAvoidDropFrame(); // its batching to the main looper would stall on a message an earlier test left
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
    }

    /** waitFor, moving the main looper's clock along, so that its delayed posts run too. */
    public static <T> T waitForDelayed(Callable<T> probe) throws Exception {
        return waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return probe.call();
        });
    }

    public static <T> T waitFor(Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            Thread.sleep(20);
        }
    }
}
