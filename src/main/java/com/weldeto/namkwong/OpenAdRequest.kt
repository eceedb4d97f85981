/*
 * Configures the open-ad HTTP request by attaching success and failure handlers that both act on
 * the same activity.
 */
package com.weldeto.namkwong

import com.weldeto.namkwong.bean.OpenBean
import com.weldeto.namkwong.http.HttpRequestDSL

class OpenAdRequest : (HttpRequestDSL<Void, OpenBean>) -> Unit {

    private val activity: HomeActivity

    constructor(activity: HomeActivity) {
        this.activity = activity
    }

    override fun invoke(dsl: HttpRequestDSL<Void, OpenBean>) {
        dsl.onSuccess(OpenAdSuccess(activity))
        dsl.onFail(OpenAdFail(activity))
    }
}
