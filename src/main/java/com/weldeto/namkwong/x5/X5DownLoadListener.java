package com.weldeto.namkwong.x5;

import android.webkit.DownloadListener;

public class X5DownLoadListener implements DownloadListener {

    public X5DownLoadListener() {
    }

    @Override
    public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
    }
}
