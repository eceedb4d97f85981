package com.weldeto.namkwong

class LocationStartListener : (Boolean) -> Unit {

    private val activity: HomeActivity

    constructor(activity: HomeActivity) {
        this.activity = activity
    }

    /**
     * Once the location permission is given, starts the client unless it is already running; a
     * null client does nothing.
     */
    override fun invoke(result: Boolean) {
        if (result && (activity.mLocationClient?.isStarted == false))
            activity.mLocationClient?.startLocation()
    }
}
