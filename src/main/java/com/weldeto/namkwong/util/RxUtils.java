package com.weldeto.namkwong.util;

import android.content.Context;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {

    /**
     * Subscribes on the io scheduler and delivers on the main thread.
     */
    public static <T> ObservableTransformer<T, T> schedulersTransformer() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Ends the stream with the activity's lifecycle; the activity must be an RxAppCompatActivity
     * (a LifecycleProvider).
     */
    public static <T> LifecycleTransformer<T> bindToLifecycle(Context context) {
        return ((LifecycleProvider<?>) context).bindToLifecycle();
    }
}
