// Stand-in for the JPush private-cloud SDK (cn.jiguang.privates.core.api.JCorePrivatesApi).
package cn.jiguang.privates.core.api;

import android.content.Context;

import cn.jiguang.privates.push.api.JPushPrivatesApi;

public class JCorePrivatesApi {
    /** The same id as JPushPrivatesApi.getRegistrationID. */
    public static String getRegistrationId(Context context) {
        return JPushPrivatesApi.getRegistrationID(context);
    }
}
