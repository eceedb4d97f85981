/*
 * Runs the given callback on each submit, ignoring the submitted string.
 */
package com.weldeto.namkwong

import com.weldeto.namkwong.listener.SubmitListener

class AppLogoutSubmitListener(private val call: () -> Unit) : SubmitListener<String> {
    override fun onSubmit(data: String) {
        call()
    }
}
