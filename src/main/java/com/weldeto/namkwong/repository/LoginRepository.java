/*
 * Sends the device's push registration id to the server through RemoteApi, tied to the Activity
 * passed at construction. putRegistrationID does nothing while the privacy-policy flag is false,
 * then reads the id from the JPush private API and sends it only when it is non-empty.
 */
package com.weldeto.namkwong.repository;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import cn.jiguang.privates.push.api.JPushPrivatesApi;

import com.weldeto.namkwong.RetrofitClient;
import com.weldeto.namkwong.SuperSubscriber;
import com.weldeto.namkwong.api.RemoteApi;
import com.weldeto.namkwong.http.ResponseThrowable;
import com.weldeto.namkwong.mainapp.BaseApp;
import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.util.KLog;
import com.weldeto.namkwong.util.RxUtils;

public class LoginRepository {
    private final RemoteApi mRemoteApi;
    /**
     * Passed both to RxUtils.bindToLifecycle and to the SuperSubscriber, so it is held for the
     * repository's whole life.
     */
    private final AppCompatActivity mActivity;

    public LoginRepository(AppCompatActivity activity) {
        RetrofitClient retrofitClient = RetrofitClient.getInstance();
        mRemoteApi = retrofitClient.create(RemoteApi.class);
        this.mActivity = activity;
    }

    public void putRegistrationID() {
        // Skips even the id lookup while the privacy-policy flag is false.
        if (!BaseApp.Companion.getPrivacyPolicy()) {
            return;
        }
        String rid = JPushPrivatesApi.getRegistrationID(CustomApplication.getContext());
        if (!TextUtils.isEmpty(rid)) {
            mRemoteApi.putRegistrationID(rid)
                    .compose(RxUtils.bindToLifecycle(mActivity))
                    .compose(RxUtils.schedulersTransformer())
                    .subscribe(new SuperSubscriber<Object>(mActivity) {

                        // The server reply is only logged; the error and completion overrides just
                        // defer to SuperSubscriber.
                        @Override
                        public void onResult(@NonNull Object o) {
                            KLog.i("Object:" + o);
                        }

                        @Override
                        public void onError(Throwable t) {
                            super.onError(t);
                        }

                        @Override
                        public void onError(ResponseThrowable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onComplete() {
                            super.onComplete();
                        }
                    });
        }
    }
}
