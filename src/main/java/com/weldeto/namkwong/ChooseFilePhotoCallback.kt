/*
 * Handles the permission result for the file chooser's photo option. When access is granted, it
 * starts photo picking; when it is refused, it ends the pending upload.
 */
package com.weldeto.namkwong

class ChooseFilePhotoCallback : (Boolean) -> Unit {

    private val activity: HomeActivity

    /**
     * Kept only to pass on unchanged to startPhoto, together with hashAllPhone.
     */
    private val type: String

    private val hashAllPhone: Boolean

    constructor(
        activity: HomeActivity,
        type: String,
        hashAllPhone: Boolean
    ) {
        this.activity = activity
        this.type = type
        this.hashAllPhone = hashAllPhone
    }

    override fun invoke(result: Boolean) {
        if (result) {
            activity.startPhoto(type, hashAllPhone)
        } else {
            // A null reply means no file was chosen, and the field is cleared so the callback is
            // not reused.
            activity.uploadMessageAboveL?.onReceiveValue(null)
            activity.uploadMessageAboveL = null
        }
    }
}
