/*
 * Suspends for 4000 ms, then sets mProhibitRequestPermission to true.
 */
package com.weldeto.namkwong

import kotlinx.coroutines.delay

internal suspend fun HomeActivity.delayProhibitRequestPermission() {
    delay(4000)
    mProhibitRequestPermission = true
}
