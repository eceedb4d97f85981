/*
 * Callback given to LanguageUtils that keeps a JSON request and its Activity in final fields, then
 * forwards itself, the success flag and the alert text to a native call.
 */
package com.icbc.pay.function.aggregated;

import android.app.Activity;

import com.bangcle.andJni.JniLib1638760002;
import com.icbc.pay.language.utils.LanguageUtils;

import org.json.JSONObject;

final class AggregatedPayHelperLanguageListener implements LanguageUtils.Listener {
    final JSONObject json;
    final Activity activity;
    AggregatedPayHelperLanguageListener(JSONObject json, Activity activity) {
        this.json = json;
        this.activity = activity;
    }

    @Override
    public void isSuccess(boolean isSuccess, String alertTips) {
        JniLib1638760002.cV(this, isSuccess, alertTips, 2519);
    }
}
