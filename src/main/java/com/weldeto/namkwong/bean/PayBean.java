package com.weldeto.namkwong.bean;

/**
 * A pay order handed over by the page; data holds the order of the chosen pay SDK.
 */
public class PayBean<T> {

    private T data;

    public T getData() {
        return data;
    }
}
