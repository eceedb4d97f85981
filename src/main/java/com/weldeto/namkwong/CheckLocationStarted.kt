/*
 * Tests whether the activity is not yet destroyed and its location client exists and has started.
 */
package com.weldeto.namkwong

import android.arch.lifecycle.Lifecycle

internal suspend fun HomeActivity.checkLocationStarted() {
    if (lifecycle.currentState != Lifecycle.State.DESTROYED && mLocationClient?.isStarted == true) {
    }

}
