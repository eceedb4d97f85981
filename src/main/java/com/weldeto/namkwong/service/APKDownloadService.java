/*
 * Runs an APK download as a started service and mirrors its progress in a custom notification.
 * onStartCommand takes the URL from the APK_URL extra and gives ApkUpgradeRepository a Uri factory
 * that prepares a fixed file in app storage. It then reacts to each DownloadState on the main
 * thread: state 1 builds the progress notification, 2 and 3 update it, 4 swaps it for a tappable
 * completion notification, and 0 removes it. After a failure or completion a delayed Handler
 * message stops the service; onCreate registers the two channels the notification builders use.
 */
package com.weldeto.namkwong.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.weldeto.namkwong.R;
import com.weldeto.namkwong.bean.DownloadState;
import com.weldeto.namkwong.receiver.NotificationBroadcastReceiver;
import com.weldeto.namkwong.repository.ApkUpgradeRepository;
import com.weldeto.namkwong.util.KLog;
import com.weldeto.namkwong.util.ToastUtils;

import java.io.File;
import java.io.IOException;

public class APKDownloadService extends Service {
    /**
     * Created on state 1 and reused by every later state; readDownloadDatum always emits state 1
     * before anything else, so states 2 to 4 find them set.
     */
    private Notification mNotification;
    private NotificationManager mNm;
    /**
     * Time of the last progress refresh in milliseconds, set when the download starts and on each
     * throttled update.
     */
    private long mStartTime;
    private RemoteViews mRemoteViews;
    public APKDownloadService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mNm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Progress goes to a channel with vibration off and no sound, and the completion
            // notice to one that vibrates and keeps the default sound. These ids must match the
            // ones passed to the builders.
            NotificationChannel downloadChannel = createNotificationChannel("com.weldeto.namkwong.download", "Download", false, false);
            mNm.createNotificationChannel(downloadChannel);
            NotificationChannel normalChannel = createNotificationChannel("com.weldeto.namkwong.normal", "Normal", true, true);
            mNm.createNotificationChannel(normalChannel);
        }
    }

    /**
     * Any message stops the service; callers post it with a 500 ms delay after a failure or
     * completion. Created without a Looper, it runs on the thread that created the service, the
     * main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            stopSelf();
        }
    };
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 服务被系统重启时 intent 可能为 null
        String url = intent == null ? null : intent.getStringExtra("APK_URL");
        // Its directory, name and MIME fields stay unset because this method passes its own Uri
        // factory.
        ApkUpgradeRepository upgradeRepository = new ApkUpgradeRepository();
        // A missing or empty URL shows a short toast and stops the service after 500 ms without
        // starting any download.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showShort("下載失敗");
            mHandler.sendEmptyMessageDelayed(0, 500L);
        } else {
            mStartTime = System.currentTimeMillis();
            upgradeRepository.readDownloadDatum(url, downloadState -> {
                int state = downloadState.getState();
                if (state == 0) {
                    //下載的錯誤
                    KLog.i("APKDownloadService", "Error state:=" + state + " message:=" + downloadState.getMessage());
                    // Notification ids are layout resource ids, so cancelling this id removes the
                    // progress notification at whatever stage it reached.
                    mNm.cancel(R.layout.item_notification_update);
                    ToastUtils.showShort("下載失敗");
                    mHandler.sendEmptyMessageDelayed(0, 500L);
                }

                if (state == 1) {
                    //開始下載
                    mRemoteViews = new RemoteViews(getPackageName(), R.layout.item_notification_update);
                    mNotification = createLoadNotification();
                    // A maximum of 0 with progress 0 shows an empty bar until the size arrives in
                    // state 2.
                    mRemoteViews.setProgressBar(R.id.pb_progress, 0, 0, false);
                    mRemoteViews.setTextViewText(R.id.tv_text_progress, "");
                    mRemoteViews.setTextViewText(R.id.tv_waiting, getString(R.string.txt_waiting_upgrading));
                    mNotification.contentView = mRemoteViews;
                    mNm.notify(R.layout.item_notification_update, mNotification);

                    KLog.i("APKDownloadService", "state:=" + state + " message:=" + downloadState.getMessage());
                }

                if (state == 2) {
                    //设置文件大小
                    long fileSize = downloadState.getTotalFileSize();

                    // The bar's maximum is the total byte count cast to int, with progress
                    // starting at zero.
                    mRemoteViews.setProgressBar(R.id.pb_progress, (int) fileSize, 0, false);
                    mRemoteViews.setTextViewText(R.id.tv_text_progress, "");
                    mRemoteViews.setTextViewText(R.id.tv_waiting, getString(R.string.txt_upgrading));

                    mNotification.contentView = mRemoteViews;
                    mNm.notify(R.layout.item_notification_update, mNotification);

                    KLog.i("APKDownloadService", "state:=" + state + " message:=" + downloadState.getMessage() + " totalFileSize:=" + fileSize);
                }

                if (state == 3) {
                    //设置文件下载大小

                    long curDownloadSize = downloadState.getFileSizeDownloaded();
                    long dateTotal = downloadState.getTotalFileSize();

                    long curTimeMillis = System.currentTimeMillis();
                    // With chunks arriving 100, 250 and 340 ms after the last refresh, only the
                    // 340 ms one redraws, so most per-chunk items change nothing.
                    if(curTimeMillis - mStartTime >= 330){//如果时间差大于0.33秒，更新进度
                        mStartTime = curTimeMillis;

                        notifyProgress(dateTotal, curDownloadSize);

                        KLog.i("APKDownloadService", "state:=" + state + " message:=" + downloadState.getMessage() + " curD:=" + curDownloadSize + " totalFileSize:=" + dateTotal);
                    }
                }

                if (state == 4) {
                    //下載完成，顯示可點擊安裝的通知
                    String path = downloadState.getFinishPath();
                    // Setting progress to the total fills the bar even when the last chunk's
                    // update was throttled away.
                    int totalSize = (int) downloadState.getTotalFileSize();
                    notifyProgress(totalSize, totalSize);

                    mNm.cancel(R.layout.item_notification_update);
                    Notification notifyCompleteNotification = createEndNotification(path, totalSize);
                    notifyCompleteNotification.contentView = new RemoteViews(getPackageName(), R.layout.item_notification_completed);
                    mNm.notify(R.layout.item_notification_completed, notifyCompleteNotification);
                    // Completion also stops the service after 500 ms, while the completion
                    // notification stays until tapped or dismissed.
                    mHandler.sendEmptyMessageDelayed(0, 500L);

                    KLog.i("APKDownloadService", "state:=" + state + " message:=" + downloadState.getMessage() + " path:=" + path);
                }
            }, () -> {
                // Prefers the app-specific external download directory and falls back to a
                // download folder on shared external storage when that returns null.
                File dirPath = getApplicationContext().getExternalFilesDir("download");
                if(dirPath == null){
                    String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";
                    dirPath = new File(sdcardPath);
                    if(!dirPath.exists()){
                        dirPath.mkdirs();
                    }
                }

                // An earlier file of this name is deleted and recreated so the download writes
                // into an empty file; an IOException is only printed, and the Uri is still
                // returned.
                File file = new File(dirPath.getAbsolutePath() + "/NkWongUpgrade.apk");
                try {
                    if(file.exists()){
                        file.delete();
                        file.createNewFile();
                    } else {
                        file.createNewFile();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return Uri.fromFile(file);
            });
        }
        // A system restart delivers a null intent, which the check at the top turns into the
        // failure path.
        return super.onStartCommand(intent, flags, startId);
    }

    private void notifyProgress(long dateTotal, long curDownloadSize) {
        // Text is in megabytes: 5,242,880 of 10,485,760 bytes gives 5.0 and 10.0 for the format
        // string.
        mRemoteViews.setProgressBar(R.id.pb_progress, (int) dateTotal, (int) curDownloadSize, false);
        mRemoteViews.setTextViewText(R.id.tv_text_progress, String.format(getString(R.string.txt_progress_format), curDownloadSize * 1.0f / 1024 / 1024, dateTotal * 1.0f / 1024 / 1024));
        mNotification.contentView = mRemoteViews;
        mNm.notify(R.layout.item_notification_update, mNotification);
    }

    private Notification createLoadNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Uses the silent download channel on Android O and later; older versions take no
            // channel.
            builder = new Notification.Builder(getApplicationContext(), "com.weldeto.namkwong.download");
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        builder.setSmallIcon(R.mipmap.download_notify)
                .setTicker(getString(R.string.app_name))
                .setContentInfo(getString(R.string.app_name))//右边的信息
                .setContentTitle(getString(R.string.app_name))//标题
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        return builder.build();
    }

    private Notification createEndNotification(String path, int totalSize) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(getApplicationContext(), "com.weldeto.namkwong.normal");
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }

        // The broadcast carries the finished path and the size to NotificationBroadcastReceiver.
        Intent intent = new Intent(this, NotificationBroadcastReceiver.class);
        intent.setAction("ACTION_NOTIFICATION_INSTALL_APK");
        intent.putExtra("APK_URL", path);
        intent.putExtra("APK_FILE_SIZE", totalSize);
        // Android S and later require an explicit mutability flag, so FLAG_IMMUTABLE is added
        // there; FLAG_ONE_SHOT lets the intent be sent once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);
        builder.setSmallIcon(R.mipmap.download_notify)
                .setTicker(getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)// 设置默认的提示音，振动方式，灯光
                .setAutoCancel(true);// 点击后通知消失
        return builder.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.i("APKDownloadService", "onDestroy");
        // Drops any pending stop message so it cannot run after the service is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private NotificationChannel createNotificationChannel(String channelId, String channelName, boolean enableVibration, boolean enableRing) {
        // Both channels use high importance and lights; sound is cleared only when enableRing is
        // false.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.enableVibration(enableVibration);
        if(!enableRing){
            channel.setSound(null, null);
        }
        channel.enableLights(true);
        return channel;
    }
}
