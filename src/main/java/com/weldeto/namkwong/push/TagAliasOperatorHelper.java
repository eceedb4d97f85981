package com.weldeto.namkwong.push;

import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.privates.push.api.AliasMessage;
import cn.jiguang.privates.push.api.JPushPrivatesApi;
import cn.jiguang.privates.push.api.MobileNumberMessage;
import cn.jiguang.privates.push.api.TagMessage;

import com.weldeto.namkwong.mainapp.CustomApplication;
import com.weldeto.namkwong.push.common.ExampleGlobal;
import com.weldeto.namkwong.push.log.ExampleLogger;

import java.util.Arrays;

/**
 * Binds the push alias to the logged-in user. The push service answers each operation through
 * UserReceiver, which hands the result here.
 */
public class TagAliasOperatorHelper {

    private static final String TAG = "TagAliasOperatorHelper";

    private static final TagAliasOperatorHelper INSTANCE = new TagAliasOperatorHelper();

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
        ExampleLogger.i(TAG, "setAlias:" + alias);
        if (TextUtils.isEmpty(alias)) {
            JPushPrivatesApi.deleteAlias(context.getApplicationContext(), ExampleGlobal.ALIAS_CLEAR);
        } else {
            JPushPrivatesApi.setAlias(context.getApplicationContext(), ExampleGlobal.ALIAS_SET, alias);
        }
    }

    public void onTagOperatorResult(Context context, TagMessage message) {
        int sequence = message.getSequence();
        int code = message.getCode();
        ExampleLogger.i(TAG, "onTagOperatorResult sequence:" + sequence + " code:" + code
                + " tags:" + Arrays.toString(message.getTags()));
    }

    public void onAliasOperatorResult(Context context, AliasMessage message) {
        int sequence = message.getSequence();
        int code = message.getCode();
        ExampleLogger.i(TAG, "onAliasOperatorResult sequence:" + sequence + " code:" + code
                + " alias:" + message.getAlias());
        if (code == 0 && sequence == ExampleGlobal.ALIAS_GET) {
            Context appContext = context.getApplicationContext();
            String loginId = CustomApplication.getLoginId(appContext);
            if (!TextUtils.isEmpty(loginId) && !loginId.equals(message.getAlias())) {
                setAlias(appContext, loginId);
            }
        }
    }

    public void onMobileNumberOperatorResult(Context context, MobileNumberMessage message) {
        ExampleLogger.i(TAG, "onMobileNumberOperatorResult:" + message);
    }
}
