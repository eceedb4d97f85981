/*
 * Handles the permission result for the file chooser's camera option. When access is granted, it
 * opens the camera; when it is refused, it ends the pending upload.
 */
package com.weldeto.namkwong

class ChooseFileCameraCallback : (Boolean) -> Unit {
    private val activity: HomeActivity

    constructor(activity: HomeActivity) {
        this.activity = activity
    }

    override fun invoke(result: Boolean) {
        if (result) {
            activity.goCamera(HomeActivity.CAMERAFILE_CHOOSER_RESULT_CODE)
        } else {
            // Replying null reports that no file was chosen, and clearing the field keeps that
            // callback from being answered again.
            activity.uploadMessageAboveL?.onReceiveValue(null)
            activity.uploadMessageAboveL = null
        }
    }
}
