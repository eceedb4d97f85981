/*
 * Each call builds a fresh coroutine scope on the IO dispatcher; none is reused.
 */
package com.weldeto.namkwong

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

internal object IoScopeFactory : () -> CoroutineScope {
    override fun invoke(): CoroutineScope {
        return CoroutineScope(Dispatchers.IO)
    }
}
