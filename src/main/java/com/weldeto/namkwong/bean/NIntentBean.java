/*
 * Carries one n_url string through a plain getter and setter.
 */
package com.weldeto.namkwong.bean;

public class NIntentBean {

    private String n_url;

    public String getN_url() {
        return n_url;
    }

    public void setN_url(String n_url) {
        this.n_url = n_url;
    }
}
