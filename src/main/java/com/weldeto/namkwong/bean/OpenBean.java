package com.weldeto.namkwong.bean;

import java.io.Serializable;

/**
 * An opening ad: icon is the image path below RetrofitClient.IMAGE_URL; urlType 1 opens url in a
 * web page, 0 hands url and skipParam to the home page.
 */
public class OpenBean implements Serializable {

    private String id;
    private String icon;
    private String url;
    private int urlType;
    private Object skipParam;

    public String getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public int getUrlType() {
        return urlType;
    }

    public Object getSkipParam() {
        return skipParam;
    }

    @Override
    public String toString() {
        return "OpenBean{id='" + id + "', icon='" + icon + "', url='" + url + "', urlType=" + urlType
                + ", skipParam=" + skipParam + '}';
    }
}
