/*
 * Coroutine body that marks the login as successful, opens the home screen with key_launch false,
 * then finishes the login screen.
 */
package com.weldeto.namkwong

import android.content.Intent
import kotlinx.coroutines.CoroutineScope

internal class DelayedHomeLaunch(
    private val activity: LoginActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.isLoginSuccess = true
        val intent = Intent(activity, HomeActivity::class.java)
        intent.putExtra("key_launch", false)
        activity.startActivity(intent)
        activity.finish()
    }
}
