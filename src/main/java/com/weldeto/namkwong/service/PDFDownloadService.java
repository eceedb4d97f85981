/*
 * Downloads a list of PDF files one after another and shows each file's progress in the
 * notification bar. onStartCommand reads a DownloadFilesBean from the "FILE_ITEMS" extra, prepares
 * a repository with a target folder and the PDF mime type, then posts START to mHandler. START
 * takes the item at mDownIndex and hands its URL to the repository, whose states come back through
 * updateProgress. On finish or failure updateProgress moves the index on and posts START again,
 * and once the index passes the end the handler posts DESTROY, which stops the service. The
 * notification channels are made in onCreate, before any notification is built on API 26 and up.
 */
package com.weldeto.namkwong.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.weldeto.namkwong.R;
import com.weldeto.namkwong.bean.DownloadFilesBean;
import com.weldeto.namkwong.bean.DownloadState;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.repository.ApkUpgradeRepository;
import com.weldeto.namkwong.util.KLog;
import com.weldeto.namkwong.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * @Description: PDF下载服务
 */

public class PDFDownloadService extends Service {
    /**
     * Message codes read by mHandler: START begins the file at mDownIndex or ends the run, and
     * DESTROY stops the service.
     */
    private final static int DESTROY = 0;
    private final static int START = 1;
    private final static int NEXT = 2;

    /**
     * Built fresh on state 1 and reused for states 2, 3 and the last redraw on state 4, so all
     * in-progress updates replace one notification posted under the id
     * R.layout.item_notification_update.
     */
    private Notification mNotification;
    private RemoteViews mRemoteViews;

    /**
     * The list comes from the start intent; mName is the current item's name, used in toasts and
     * notification text.
     */
    private ArrayList<DownloadFilesBean.FileItem> mFileItems;
    private String mName;
    /**
     * Index into mFileItems of the current file. It goes up by one after each finished or failed
     * file or empty URL, so files download one at a time in list order.
     */
    private int mDownIndex = 0;
    /**
     * Created in onStartCommand only when the list has at least one item, so START is never
     * handled without it.
     */
    private ApkUpgradeRepository mRepository;
    /**
     * Holds the time of the last progress redraw; it is reset when each download starts and after
     * each redraw in state 3.
     */
    private long mStartTime;
    private NotificationManager mNm;//通知管理器

    /**
     * Every step of the run goes through this handler, so moving to the next file is always a
     * posted START message and never a direct call from the download callback.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 处理下载消息的处理器
            switch (msg.what) {
                // An item with an empty URL gets a toast and is skipped, like a failed download.
                case START:
                    // 开始下载
                    if (mDownIndex < mFileItems.size()) {
                        DownloadFilesBean.FileItem fileItem = mFileItems.get(mDownIndex);
                        // mName is set before the download starts so that updateProgress can put
                        // it in the notification and toasts.
                        mName = fileItem.getName();
                        if (!TextUtils.isEmpty(fileItem.getUrl())) {
                            mStartTime = System.currentTimeMillis();
                            mRepository.setFileName(mName);
                            mRepository.downloadFile(fileItem.getUrl(), new Consumer<DownloadState>() {
                                @Override
                                public void accept(DownloadState downloadState) throws Exception {
                                    // Every state the repository reports goes to updateProgress.
                                    // States 4 and 0 there start the next file, so the next
                                    // download begins only after the current one ends.
                                    updateProgress(downloadState);
                                }
                            });
                        } else {
                            ToastUtils.showShort(mName + "下載失敗");
                            mDownIndex++;
                            // The next item is tried after 100 ms, still through the handler.
                            mHandler.sendEmptyMessageDelayed(START, 100);
                        }
                    } else {
                        // Reached once mDownIndex equals the list size, e.g. index 3 after the
                        // third item of a three-item list; the service stops 500 ms later and the
                        // app-wide downloading flag is cleared.
                        this.sendEmptyMessageDelayed(DESTROY, 500);
                        CustomApplication.mIsDownloading = false;
                    }
                    break;
                case DESTROY:
                    // 停止服务
                    stopSelf();
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mNm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only on API 26 and up; the two ids must match the ones passed to the
        // builders in createLoadNotification and createEndNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 禁止通知音效和提示音
            NotificationChannel channel1 = createNotificationChannel("com.weldeto.namkwong.download", "Download",
                    false, false);
            mNm.createNotificationChannel(channel1);

            // 允许通知震动和通知音效
            NotificationChannel channel2 = createNotificationChannel("com.weldeto.namkwong.normal", "Normal",
                    true, true);
            mNm.createNotificationChannel(channel2);

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra must hold a serializable DownloadFilesBean; an empty list only shows a toast,
        // while a null bean or null list starts nothing.
        DownloadFilesBean downloadFilesBean = (DownloadFilesBean) intent.getSerializableExtra("FILE_ITEMS");
        if (downloadFilesBean != null) {
            mFileItems =  downloadFilesBean.getFileItems();
            if(mFileItems != null) {
                if (mFileItems.size() > 0) {
                    mRepository = new ApkUpgradeRepository();
                    // The folder name here matches the "/Download/電子賬單/" path shown in the
                    // completion notification.
                    mRepository.setDirName("/電子賬單");
                    mRepository.setMimeType("application/pdf");
                    mHandler.sendEmptyMessage(START);
                }else{
                    ToastUtils.showShortSafe("沒有可下載的文件!");
                }
            }

        }
        // If the process is killed, the system restarts the service with this same intent; a new
        // instance starts with mDownIndex at 0, so the whole list is downloaded again.
        return START_REDELIVER_INTENT;
    }

    /**
     * @Description: 显示并更新通知栏进度
     */
    private void updateProgress(DownloadState downloadState) {
        // State codes as handled here: 0 failed, 1 started, 2 total size known, 3 bytes received,
        // 4 finished; each if tests the same value, so at most one branch runs.
        int state = downloadState.getState();
        if (state == 0) {
            KLog.i("APKDownloadService", "Error state:=" + state + " message:=" + downloadState.getMessage());
            // A failed file is skipped like one without a URL, so the rest of the list still downloads.
            mNm.cancel(R.layout.item_notification_update);
            ToastUtils.showShort(mName + "下載失敗");
            mDownIndex++;
            mHandler.sendEmptyMessageDelayed(START, 100);
        }
        long curD;
        if (state == 1) {
            // States 2 and 3 reuse the views and notification made here, so state 1 must come
            // first for each file; a bar with max 0 shows as empty while waiting.
            mRemoteViews = new RemoteViews(getPackageName(), R.layout.item_notification_update);
            mNotification = createLoadNotification();

            mRemoteViews.setProgressBar(R.id.pb_progress, 0, 0, false);
            mRemoteViews.setTextViewText(R.id.tv_text_progress, "");
            mRemoteViews.setTextViewText(R.id.tv_waiting, "正在等待下載...");
            mNotification.contentView = mRemoteViews;
            mNotification.bigContentView = mRemoteViews;
            mNm.notify(R.layout.item_notification_update, mNotification);
            KLog.i("APKDownloadService", "state:=" + state + " message:=" + downloadState.getMessage());
        }
        long totalFileSize;
        if (state == 2) {
            totalFileSize = downloadState.getTotalFileSize();
            // The bar's max is the file size in bytes, cast to int, with progress starting at 0.
            mRemoteViews.setProgressBar(R.id.pb_progress, (int) totalFileSize, 0, false);
            mRemoteViews.setTextViewText(R.id.tv_text_progress, "");
            mRemoteViews.setTextViewText(R.id.tv_waiting, "正在下載" + mName);
            mNotification.contentView = mRemoteViews;
            mNotification.bigContentView = mRemoteViews;
            mNm.notify(R.layout.item_notification_update, mNotification);
            KLog.i("APKDownloadService", "state:=" + state + " message:=" + downloadState.getMessage()
                    + " totalFileSize:=" + totalFileSize);
        }
        if (state == 3) {
            curD = downloadState.getFileSizeDownloaded();
            totalFileSize = downloadState.getTotalFileSize();
            long currentTimeMillis = System.currentTimeMillis();
            // Redraws are throttled: with callbacks at 100, 200 and 350 ms after the last redraw,
            // only the 350 ms one updates the notification.
            if (currentTimeMillis - mStartTime >= 330L) {  //大于330毫秒才更新
                mStartTime = currentTimeMillis;
                notifyProgress(totalFileSize, curD);
                KLog.i("APKDownloadService", "state:=" + state + " message:=" + downloadState.getMessage() + " curD:="
                        + curD + " totalFileSize:=" + totalFileSize);
            }
        }
        if (state == 4) {
            String path = downloadState.getFinishPath();
            // The total is passed as both max and progress, so the bar is drawn full just before
            // the progress notification is removed.
            int totalSize = (int) downloadState.getTotalFileSize(); //得到文件的总大小
            notifyProgress(totalSize, totalSize);
            mNm.cancel(R.layout.item_notification_update); //取消展示下载进度
            Notification notification = createEndNotification(path, totalSize);
            RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.item_notification_pdf_completed);
            remoteViews.setTextViewText(R.id.tv_text_progress, "路徑:/Download/電子賬單/"+ mName);
            notification.contentView = remoteViews;
            notification.bigContentView = remoteViews;
            // The completion notification is posted under a new id taken from the current time, so
            // it does not replace the notification of an earlier finished file.
            mNm.notify((int) System.currentTimeMillis(), notification);

            // The index moves on only after the finished file is reported, which keeps the
            // downloads strictly one at a time.
            mDownIndex++;

            mHandler.sendEmptyMessageDelayed(START, 100);

            KLog.i("APKDownloadService", "state:=" + state + " message:=" + downloadState.getMessage() + " path:="
                    + path + " mName:="+mName + " mDownIndex:="+mDownIndex + " ItemSize:=" + mFileItems.size());
        }
    }

    /**
     * @Description: 更新通知栏
     */
    private void notifyProgress(long totalSize, long downloadSize) {
        //远程view指定progress大小
        mRemoteViews.setProgressBar(R.id.pb_progress, (int) totalSize, (int) downloadSize, false);
        //展示下载进度
        mRemoteViews.setTextViewText(R.id.tv_text_progress, String.format(getString(R.string.txt_progress_format),
                downloadSize * 1.0f / 1024 / 1024, totalSize * 1.0f / 1024 / 1024));
        // The text above shows megabytes, e.g. 5,242,880 of 10,485,760 bytes gives 5.0 and 10.0 in
        // txt_progress_format; the views are reattached and reposted under the fixed progress id
        // so the shown notification updates in place.
        mNotification.contentView = mRemoteViews;
        mNotification.bigContentView = mRemoteViews;
        mNm.notify(R.layout.item_notification_update, mNotification);
    }

    /**
     * 创建在下载过程中通知栏
     */
    private Notification createLoadNotification() {
        Notification.Builder builder;
        // On API 26 and up the silent download channel is used, so frequent progress updates make
        // no sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //禁止通知音效和提示音
            builder = new Notification.Builder(getApplicationContext(), "com.weldeto.namkwong.download");
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }
        builder.setSmallIcon(R.mipmap.download_notify)//消息标题图标
                .setTicker(getString(R.string.app_name))
                .setContentInfo(getString(R.string.app_name))//消息内容
                .setContentTitle(getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())//发送时间
                .setAutoCancel(true);
        return builder.build();//获取这个建造者设定的参数
    }

    /**
     * 创建下载结束后的通知栏
     */
    private Notification createEndNotification(String path, int totalSize) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The normal channel and DEFAULT_ALL let the completion notice sound and vibrate,
            // unlike the progress notification.
            builder = new Notification.Builder(getApplicationContext(), "com.weldeto.namkwong.normal");
        } else {
            builder = new Notification.Builder(getApplicationContext());
        }

        PendingIntent contentIntent;
        // The empty broadcast gives the notification a content intent so that auto-cancel removes
        // it when tapped; API 31 and up require a mutability flag, hence FLAG_IMMUTABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            contentIntent = PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_ONE_SHOT);
        }

        builder.setSmallIcon(R.mipmap.download_notify)
                .setTicker(getString(R.string.app_name))
                .setWhen(System.currentTimeMillis())  //时间
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        return builder.build();//获取这个建造者设定的参数
    }

    /**
     * 服务被销毁回调
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        KLog.i("APKDownloadService", "onDestroy");
        // Drops pending START and DESTROY messages so no download step runs after the service is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Every channel gets high importance and lights; sound is removed only when setSound is false,
     * and vibration follows enableVibration.
     */
    private NotificationChannel createNotificationChannel(String channelID, String channelNAME, boolean enableVibration, boolean setSound) {
        final NotificationChannel channel = new NotificationChannel(channelID, channelNAME, NotificationManager.IMPORTANCE_HIGH);//消息的重要程度
        channel.enableVibration(enableVibration);//是否通知震动
        if (!setSound) {
            channel.setSound(null, null);//是否有通知声音
        }
        channel.enableLights(true);//是否通知闪光灯
        return channel;
    }
}
