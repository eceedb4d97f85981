/*
 * Initialises the push API and logs the registration and login ids. With a login id, it fetches
 * the alias through the tag/alias helper; without one, it sends the registration id through the
 * login repository.
 */
package com.weldeto.namkwong

import android.os.Build
import android.text.TextUtils
import cn.jiguang.privates.push.api.JPushPrivatesApi
import com.weldeto.namkwong.bean.LifecycleState
import com.weldeto.namkwong.mainapp.CustomApplication
import com.weldeto.namkwong.push.TagAliasOperatorHelper
import com.weldeto.namkwong.repository.LoginRepository
import com.weldeto.namkwong.util.KLog

internal suspend fun HomeActivity.initAlias() {
    // Nothing runs once the activity has reached the DESTORY state.
    if (getLifecycleState() == LifecycleState.DESTORY) return
    JPushPrivatesApi.init(applicationContext)
    if ("HuaWei".equals(Build.MANUFACTURER, ignoreCase = true)) {
    }
    KLog.i("GetAlias", "registrationID:=" + JPushPrivatesApi.getRegistrationID(this))
    val loginId = CustomApplication.getLoginId(this)
    KLog.i("GetAlias", "loginId:=$loginId")
    // A null or empty login id both take the registration-id branch.
    if (!TextUtils.isEmpty(loginId)) {
        TagAliasOperatorHelper.getInstance().getAlias()
    } else {
        LoginRepository(this).putRegistrationID()
    }
}
