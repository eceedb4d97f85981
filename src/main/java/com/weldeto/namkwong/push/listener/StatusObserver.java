package com.weldeto.namkwong.push.listener;

/**
 * Hands the push service's notification and connection state to the one listener set.
 */
public class StatusObserver {

    private static final StatusObserver INSTANCE = new StatusObserver();

    private OnStatusListener listener;

    public static StatusObserver getInstance() {
        return INSTANCE;
    }

    public OnStatusListener getListener() {
        return listener;
    }
}
