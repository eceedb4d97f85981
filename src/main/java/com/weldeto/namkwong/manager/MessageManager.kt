/*
 * Hot string stream with no replay and one drop-oldest buffer slot, so late collectors miss
 * earlier messages.
 */
package com.weldeto.namkwong.manager

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

object MessageManager {

    val send_webview = MutableSharedFlow<String>(replay = 0, extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST)
}
