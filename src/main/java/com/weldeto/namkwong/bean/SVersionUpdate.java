package com.weldeto.namkwong.bean;

/**
 * The newest app version: its number, the APK download url, the release notes and whether the
 * update is forced.
 */
public class SVersionUpdate {

    private String version;
    private String url;
    private String content;
    private boolean force;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public boolean isForce() {
        return force;
    }
}
