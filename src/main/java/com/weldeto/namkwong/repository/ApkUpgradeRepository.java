/*
 * Downloads a file through the Retrofit RemoteApi, writes it to a Uri supplied by the caller, and
 * reports progress as a stream of DownloadState items. readDownloadDatum does the request and copy
 * on an RxJava io thread and hands each item to the caller's Consumer on the Android main thread.
 * The state goes 1 (started), 2 (total size known), 3 (one per chunk written) and 4 (finished),
 * with 0 for any failure. downloadFile picks a Uri factory by Android version and reads the
 * directory, file name and MIME type fields, so their setters must run first.
 */
package com.weldeto.namkwong.repository;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.weldeto.namkwong.RetrofitClient;
import com.weldeto.namkwong.api.RemoteApi;
import com.weldeto.namkwong.bean.DownloadState;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.util.FileQUtils;
import com.weldeto.namkwong.util.KLog;
import com.weldeto.namkwong.util.logtools.filelog.FileUtils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class ApkUpgradeRepository {

    private final RemoteApi mRemoteApi;
    /**
     * These three are read only when downloadFile's Uri factory runs on the io thread; a caller
     * passing its own factory to readDownloadDatum can leave them unset.
     */
    private String mDirName;
    private String mFileName;
    private String mMimeType;

    public String getDirName() {
        return mDirName;
    }

    public void setDirName(String mDirName) {
        this.mDirName = mDirName;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mMimeType) {
        this.mMimeType = mMimeType;
    }

    public ApkUpgradeRepository() {
        RetrofitClient retrofitClient = RetrofitClient.getInstance();
        mRemoteApi = retrofitClient.create(RemoteApi.class);
    }

    /**
     * Below Android Q the target Uri comes from FileUtils using the directory and file name; on Q
     * and later FileQUtils also gets the MIME type. The factory runs later on the background
     * thread, so it uses the field values current at that moment.
     */
    public void downloadFile(String downloadUrl, Consumer<DownloadState> updateInterface) {
        readDownloadDatum(downloadUrl, updateInterface, () -> {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                return FileUtils.createFileUri(mDirName, mFileName);
            } else {
                return FileQUtils.newDownloadAndroidQ(CustomApplication.getContext(), mMimeType, mFileName, mDirName);
            }
        });
    }

    /**
     * Failures never reach onError: each one becomes a state 0 item carrying a message, and the
     * emitter calls neither onError nor onComplete, so the Consumer must watch for state 0. BUFFER
     * keeps every queued item, and there is one per chunk read.
     */
    @SuppressLint("CheckResult")
    public void readDownloadDatum(String downloadUrl, Consumer<DownloadState> updateInterface, DownloadUriCallback uriCallback) {
        Flowable.create((FlowableOnSubscribe<DownloadState>) emitter -> {
            // State 1 goes out before any network work, so a listener can set up its UI before
            // sizes arrive.
            DownloadState downLoadState = new DownloadState();
            downLoadState.setState(1);
            downLoadState.setMessage("Start Download");
            emitter.onNext(downLoadState);
            InputStream is = null;
            OutputStream os = null;
            Context context = CustomApplication.getContext();
            try {
                KLog.i("ApkUpgradeRepository", "downloadUrl:=" + downloadUrl);
                Call<ResponseBody> downloadCall = mRemoteApi.downloadApk(downloadUrl);
                // execute() blocks the calling thread; subscribeOn(Schedulers.io()) below keeps
                // that off the main thread.
                Response<ResponseBody> response = downloadCall.execute();
                ResponseBody body = response.body();
                KLog.i("currentThread:" + Thread.currentThread().getName());

                // With no body the Uri factory is never invoked, so no target file is created.
                if (body == null) {
                    downLoadState = new DownloadState();
                    downLoadState.setState(0);
                    downLoadState.setMessage("Body is NULL");
                    emitter.onNext(downLoadState);
                    return;
                }
                int count;
                long fileSize;

                Uri uri = null;
                try {
                    // The factory runs before any data is read, but a null result is reported only
                    // after the state 2 item.
                    uri = uriCallback.createPathUri();
                    KLog.i("ApkUpgradeRepository", "mDirName:=" + mDirName + " mFileName:=" + mFileName);
                    is = body.byteStream();
                    byte[] fileReader = new byte[1024];
                    // OkHttp reports -1 when the length is unknown, and that value is passed on
                    // unchanged as the total in states 2, 3 and 4.
                    fileSize = body.contentLength();
                    // A fresh DownloadState per emission keeps each buffered item's values intact
                    // while earlier items wait for the main thread.
                    downLoadState = new DownloadState();
                    downLoadState.setState(2);
                    downLoadState.setMessage("set file size");
                    downLoadState.setTotalFileSize(fileSize);
                    emitter.onNext(downLoadState);

                    long fileSizeDownloaded = 0;
                    is = body.byteStream();

                    if(uri == null){
                        downLoadState = new DownloadState();
                        downLoadState.setState(0);
                        downLoadState.setMessage("Uri is null");
                        emitter.onNext(downLoadState);
                        return;
                    }
                    os = context.getContentResolver().openOutputStream(uri);
                    if(os == null){
                        downLoadState = new DownloadState();
                        downLoadState.setState(0);
                        downLoadState.setMessage("OpenOutputStream failed");
                        emitter.onNext(downLoadState);
                        return;
                    }
                    // Each read returns up to 1024 bytes, so a 2,048,000-byte file gives at least
                    // 2000 state 3 items, each carrying the running total.
                    BufferedInputStream input = new BufferedInputStream(is);
                    while ((count = input.read(fileReader)) != -1) {
                        os.write(fileReader, 0, count);
                        fileSizeDownloaded += count;
                            downLoadState = new DownloadState();
                            downLoadState.setState(3);
                            downLoadState.setMessage("set file size");
                            downLoadState.setTotalFileSize(fileSize);
                            downLoadState.setFileSizeDownloaded(fileSizeDownloaded);
                            emitter.onNext(downLoadState);

                            KLog.i("ApkUpgradeRepository", "downloadApk-->  " + fileSizeDownloaded + " fileSize:" + fileSize);
                    }
                    os.flush();
                    input.close();
                    // For a file Uri this is the file-system path; for a content Uri it is only
                    // the Uri's path segment.
                    String path = uri.getPath();
                    downLoadState = new DownloadState();
                    downLoadState.setState(4);
                    downLoadState.setMessage("Download finish");
                    downLoadState.setFinishPath(path);
                    downLoadState.setTotalFileSize(fileSize);
                    emitter.onNext(downLoadState);
                } catch (Exception e) {
                    e.printStackTrace();
                    downLoadState = new DownloadState();
                    downLoadState.setState(0);
                    downLoadState.setMessage(e.toString());
                    emitter.onNext(downLoadState);
                } finally {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                downLoadState = new DownloadState();
                downLoadState.setState(0);
                downLoadState.setMessage(ex.toString());
                emitter.onNext(downLoadState);
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(updateInterface).subscribe();
    }
}
