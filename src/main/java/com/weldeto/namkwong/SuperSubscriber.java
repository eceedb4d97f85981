/*
 * Base subscriber that splits each BaseResponse into a success path and a failure path. On success
 * it can toast the server message, records the total count and passes the data to onResult. On
 * failure it calls firstRegister for a first-login response, or else toasts the message and routes
 * it to onError with the response code. onNext ends by calling onComplete, so subclasses mainly
 * override onResult, firstRegister or the error hooks.
 */
package com.weldeto.namkwong;

import android.content.Context;
import android.text.TextUtils;

import com.weldeto.namkwong.http.BaseResponse;
import com.weldeto.namkwong.http.BaseSubscriber;
import com.weldeto.namkwong.http.ResponseThrowable;
import com.weldeto.namkwong.util.ToastUtils;

/**
 * 一些操作的公共类
 *
 */
// 示例用法： SuperSubscriber<LoginResult>
public abstract class SuperSubscriber<T> extends BaseSubscriber<T> {

    private static final String TAG = "SuperSubscriber";

    /**
     * Updated only on a successful response; stays 0 until then.
     */
    protected int total = 0;

    /**
     * Off by default; subclasses set it to toast the server's success message.
     */
    protected boolean isNeedToast = false;

    public SuperSubscriber(Context context) {
        super(context);
    }

    @Override
    public void onNext(BaseResponse<T> tBaseResponse) {
        super.onNext(tBaseResponse);
        if (tBaseResponse.isOk()) {
            if (isNeedToast()) {
                if (!TextUtils.isEmpty(tBaseResponse.getMessage())) {
                    ToastUtils.showShort(tBaseResponse.getMessage());
                }
            }
            total = tBaseResponse.getTotal();
            onResult(tBaseResponse.getData());
        } else {
            if (tBaseResponse.isFirst()) {
                ToastUtils.showShort("首次登錄需要驗證手機號");
                firstRegister();
            }else {
                ToastUtils.showShort(tBaseResponse.getMessage());

                // Wraps the message and the response code so the ResponseThrowable overload below
                // handles the failure.
                onError(new ResponseThrowable(new Throwable(tBaseResponse.getMessage()), tBaseResponse.getCode()));
            }

        }
        onComplete();
    }

    /**
     * Empty hook that subclasses override to react to a first-login response.
     */
    public void firstRegister() {

    }

    public int getTotal() {
        return total;
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    public boolean isNeedToast() {
        return this.isNeedToast;
    }

    @Override
    public void onError(Throwable throwable) {
        super.onError(throwable);
        onComplete();
    }

    @Override
    public void onError(ResponseThrowable responseThrowable) {
        // A null or empty message produces no toast, but completion still runs.
        if (responseThrowable != null && !TextUtils.isEmpty(responseThrowable.message)) {
            ToastUtils.showShort(responseThrowable.message);
        }
        onComplete();
    }
}
