/*
 * Download listener whose onDownloadStart has an empty body, so download requests do nothing.
 */
package com.weldeto.namkwong.x5;

import android.webkit.DownloadListener;

public class X5DownLoadListener implements DownloadListener {

    public X5DownLoadListener() {
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    }
}
