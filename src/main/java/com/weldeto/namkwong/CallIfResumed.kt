/*
 * Runs the given callback only while the activity is resumed.
 */
package com.weldeto.namkwong

import android.arch.lifecycle.Lifecycle

internal suspend fun HomeActivity.callIfResumed(call:()->Unit) {
    if (lifecycle.currentState == Lifecycle.State.RESUMED) {
        call.invoke()
    }
}
