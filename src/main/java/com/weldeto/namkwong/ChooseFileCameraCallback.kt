package com.weldeto.namkwong

class ChooseFileCameraCallback : (Boolean) -> Unit {
    private val activity: HomeActivity

    constructor(activity: HomeActivity) {
        this.activity = activity
    }

    override fun invoke(result: Boolean) {
        if (result) {
            activity.goCamera(140)
        } else {
            // On refusal, the pending callback gets null, then is dropped so it is not reused.
            activity.uploadMessageAboveL?.onReceiveValue(null)
            activity.uploadMessageAboveL = null
        }
    }
}
