/*
 * Callback for status changes that UserReceiver forwards.
 */
package com.weldeto.namkwong.push.listener;

public interface OnStatusListener {
    void onNotificationStatus(boolean isEnable);
    void onConnectStatus(boolean isConnected);
}
