package com.weldeto.namkwong.http;

import android.content.Context;

import com.google.gson.JsonParseException;
import com.weldeto.namkwong.util.KLog;

import org.json.JSONException;

import java.io.IOException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Observer of a BaseResponse: any error reaches onError(ResponseThrowable) with a code and a
 * message that can be shown to the user.
 */
public abstract class BaseSubscriber<T> implements Observer<BaseResponse<T>> {

    /** Not an HTTP status: the reply could not be parsed. */
    public static final int PARSE_ERROR = 1001;
    /** Not an HTTP status: the server could not be reached. */
    public static final int NETWORK_ERROR = 1002;
    /** Not an HTTP status: any other failure. */
    public static final int UNKNOWN = 1000;

    protected final Context mContext;
    private Disposable mDisposable;

    public BaseSubscriber(Context context) {
        mContext = context;
    }

    @Override
    public void onSubscribe(Disposable d) {
        mDisposable = d;
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        KLog.i("BaseSubscriber", "onNext: " + response);
    }

    @Override
    public void onError(Throwable e) {
        ResponseThrowable error;
        if (e instanceof ResponseThrowable) {
            error = (ResponseThrowable) e;
        } else if (e instanceof HttpException) {
            error = new ResponseThrowable(e, ((HttpException) e).code());
            error.message = "服務器錯誤(" + error.code + ")";
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            error = new ResponseThrowable(e, PARSE_ERROR);
            error.message = "數據解析錯誤";
        } else if (e instanceof IOException) {
            error = new ResponseThrowable(e, NETWORK_ERROR);
            error.message = "網絡連接失敗，請檢查網絡";
        } else {
            error = new ResponseThrowable(e, UNKNOWN);
            error.message = "未知錯誤";
        }
        onError(error);
    }

    @Override
    public void onComplete() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    public abstract void onError(ResponseThrowable e);

    public abstract void onResult(T t);
}
