/*
 * Failure handler for the open-ad request; it ignores the message and closes the ad.
 */
package com.weldeto.namkwong

class OpenAdFail : (String) -> Unit {
    private val activity: HomeActivity

    constructor(activity: HomeActivity) {
        this.activity = activity
    }

    override fun invoke(message: String) {
        activity.closeAd()
    }
}
