package com.weldeto.namkwong.bean;

/**
 * The newest app version: the APK download url.
 */
public class SVersionUpdate {

    private String url;

    public String getUrl() {
        return url;
    }
}
