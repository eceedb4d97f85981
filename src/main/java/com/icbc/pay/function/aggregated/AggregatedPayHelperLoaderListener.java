/*
 * BaseLoader callback holding the Activity that started a request; both the failure path (code and
 * data) and the success path (data) pass themselves and their arguments to native code.
 */
package com.icbc.pay.function.aggregated;

import android.app.Activity;

import com.bangcle.andJni.JniLib1638760002;
import com.icbc.pay.common.client.BaseLoader;

final class AggregatedPayHelperLoaderListener implements BaseLoader.Listener {
    final Activity activity;

    AggregatedPayHelperLoaderListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(int code, String data) {
        JniLib1638760002.cV(this, code, data, 2520);
    }

    @Override
    public void onSuccess(String data) {
        JniLib1638760002.cV(this, data, 2521);
    }
}
