/*
 * Handles the install action from a download notification. ApkInstaller receives the file named by
 * the APK_URL extra only if the file exists and its length equals the expected APK_FILE_SIZE;
 * otherwise a short error toast asks for a new download.
 */
package com.weldeto.namkwong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weldeto.namkwong.util.ApkInstaller;
import com.weldeto.namkwong.util.KLog;
import com.weldeto.namkwong.util.ToastUtils;

import java.io.File;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("ACTION_NOTIFICATION_INSTALL_APK".equals(action)) {
            String url = intent.getStringExtra("APK_URL");
            // Without the extra, nothing happens at all, not even a toast.
            if (url != null) {
                ApkInstaller apkInstaller = new ApkInstaller();
                // The extra is used as a local file path, not fetched over the network.
                File file = new File(url);
                if (file.exists()) {
                    // A missing size extra defaults to 0, which matches only an empty file; the
                    // int is widened to long for the comparison.
                    int fileSize = intent.getIntExtra("APK_FILE_SIZE",0);
                    long length = file.length();
                    KLog.i("APKDownload", "fileSize:"+fileSize + " File length:"+length);
                    if (fileSize==length){
                        apkInstaller.installApk(context, file);
                    }else {
                        KLog.e("APKDownload","文件出錯 fileSize:"+fileSize + " File length:"+length);
                        ToastUtils.showShort("文件出錯,請重新下載!");
                    }
                }else {
                    ToastUtils.showShort("文件出錯,請重新下載!");
                }

            }
        }
    }
}
