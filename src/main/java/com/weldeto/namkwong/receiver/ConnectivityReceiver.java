/*
 * Shows a long toast when the active network is mobile data or Wi-Fi, skipping the first broadcast
 * that finds an active network.
 */
package com.weldeto.namkwong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.weldeto.namkwong.util.ToastUtils;

/**
 * Network connectivity detection broadcast receiver
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Starts false, and the first broadcast that finds a network only sets it, so that one
     * produces no toast.
     */
    boolean mIsFirst;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        // With no active network, or no manager, nothing happens, and such a broadcast does not
        // use up the first-time skip.
        if (networkInfo != null) {
            if(!mIsFirst){
                mIsFirst=true;
                return;
            }
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:// Current network environment has switched to 2G/3G/4G network
                    ToastUtils.showLongSafe("手機網絡環境已切換到2G/3G/4G網絡");
                    break;
                case ConnectivityManager.TYPE_WIFI://Currently the network environment is connected to the WiFi environment
                    ToastUtils.showLongSafe("手機當前網絡已连接到WiFi環境");
                    break;
                // Other network types, such as Ethernet, show no toast.
                default:
                    break;
            }
        }
    }
}
