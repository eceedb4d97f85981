/*
 * Success handler for the open-ad request; it ignores the returned OpenBean and asks the activity
 * to display the ad.
 */
package com.weldeto.namkwong

import com.weldeto.namkwong.bean.OpenBean

class OpenAdSuccess : (OpenBean) -> Unit {
    private val activity: HomeActivity

    constructor(activity: HomeActivity) {
        this.activity = activity
    }

    override fun invoke(openBean: OpenBean) {
        activity.initDisplayAd()
    }
}
