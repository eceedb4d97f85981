/*
 * When run, clears the mStartLogin flag on the shared X5JS instance.
 */
package com.weldeto.namkwong.x5

class StartLoginReset(private val js: X5JS) {
    fun run() {
        js.mStartLogin = false
    }
}
