package com.weldeto.namkwong

class LocationStartListener : (Boolean) -> Unit {

    private val activity: HomeActivity

    constructor(activity: HomeActivity) : super() {
        this.activity = activity
    }

    /**
     * Acts only when p1 is true and the client reports started; a null client does nothing.
     */
    override fun invoke(p1: Boolean) {
        if (p1 && (activity.mLocationClient?.isStarted == true))
            activity.mLocationClient?.startLocation()
    }
}
