package com.weldeto.namkwong.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jiguang.privates.push.api.AliasMessage;
import cn.jiguang.privates.push.api.JPushPrivatesApi;
import cn.jiguang.privates.push.api.MobileNumberMessage;
import cn.jiguang.privates.push.api.TagMessage;

import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.push.common.ExampleGlobal;
import com.weldeto.namkwong.push.log.ExampleLogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Binds the push alias to the logged-in user. The push service answers each operation through
 * UserReceiver, which hands the result here; an operation refused because the network is busy is
 * sent once more a minute later.
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "TagAliasOperatorHelper";
    /** Push service code: the network is busy, try again later. */
    private static final int CODE_BUSY = 6002;
    private static final long RETRY_DELAY = 60 * 1000L;

    private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Sequences sent a second time and not answered with success since. */
    private final Set<Integer> mRetried = new HashSet<>();
    /** The alias last asked for, "" to clear it. */
    private String mAlias = "";

    public static TagAliasOperatorHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for this device's alias; onAliasOperatorResult binds the login id when it differs.
     */
    public void getAlias() {
        JPushPrivatesApi.getAlias(CustomApplication.getContext(), ExampleGlobal.ALIAS_GET);
    }

    /**
     * Binds this device to alias (the user id); an empty alias clears the binding.
     */
    public void setAlias(Context context, String alias) {
        mAlias = alias == null ? "" : alias;
        ExampleLogger.i(TAG, "setAlias:" + mAlias);
        if (TextUtils.isEmpty(mAlias)) {
            JPushPrivatesApi.deleteAlias(context.getApplicationContext(), ExampleGlobal.ALIAS_CLEAR);
        } else {
            JPushPrivatesApi.setAlias(context.getApplicationContext(), ExampleGlobal.ALIAS_SET, mAlias);
        }
    }

    public void onTagOperatorResult(Context context, TagMessage message) {
        int sequence = message.getSequence();
        int code = message.getCode();
        ExampleLogger.i(TAG, "onTagOperatorResult sequence:" + sequence + " code:" + code
                + " tags:" + Arrays.toString(message.getTags()));
        if (code == 0) {
            mRetried.remove(sequence);
        } else if (code == CODE_BUSY && sequence == ExampleGlobal.TAG_UPDATE && message.getTags() != null) {
            final Context appContext = context.getApplicationContext();
            final Set<String> tags = new HashSet<>(Arrays.asList(message.getTags()));
            retryOnce(sequence, () -> JPushPrivatesApi.setTags(appContext, ExampleGlobal.TAG_UPDATE, tags));
        }
    }

    public void onAliasOperatorResult(Context context, AliasMessage message) {
        int sequence = message.getSequence();
        int code = message.getCode();
        ExampleLogger.i(TAG, "onAliasOperatorResult sequence:" + sequence + " code:" + code
                + " alias:" + message.getAlias());
        final Context appContext = context.getApplicationContext();
        if (code == 0) {
            mRetried.remove(sequence);
            if (sequence == ExampleGlobal.ALIAS_GET) {
                String loginId = CustomApplication.getLoginId(appContext);
                if (!TextUtils.isEmpty(loginId) && !loginId.equals(message.getAlias())) {
                    setAlias(appContext, loginId);
                }
            }
        } else if (code == CODE_BUSY) {
            if (sequence == ExampleGlobal.ALIAS_GET) {
                retryOnce(sequence, this::getAlias);
            } else {
                final String alias = mAlias;
                retryOnce(sequence, () -> setAlias(appContext, alias));
            }
        }
    }

    public void onMobileNumberOperatorResult(Context context, MobileNumberMessage message) {
        ExampleLogger.i(TAG, "onMobileNumberOperatorResult:" + message);
    }

    /**
     * Runs action after RETRY_DELAY unless this sequence was already retried; a second busy answer
     * gives up and lets a later operation retry again.
     */
    private void retryOnce(int sequence, Runnable action) {
        if (!mRetried.add(sequence)) {
            mRetried.remove(sequence);
            ExampleLogger.i(TAG, "network busy again, give up sequence:" + sequence);
            return;
        }
        ExampleLogger.i(TAG, "network busy, retry sequence:" + sequence + " in " + RETRY_DELAY / 1000 + "s");
        mHandler.postDelayed(action, RETRY_DELAY);
    }
}
