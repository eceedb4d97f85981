/*
 * Treats each emitted string as a URL and opens it in WebviewActivity on the main thread, without
 * making emit wait.
 */
package com.weldeto.namkwong.x5

import android.content.Intent
import android.util.Log
import com.weldeto.namkwong.WebviewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class YihutongFlowCollector(private val scope: CoroutineScope, private val js: X5JS) :
    FlowCollector<String> {
    override suspend fun emit(value: String) {
        Log.e("X5JS", "callYihutong: coll:it")
        scope.launch(Dispatchers.Main) {
            // Empty or blank values open nothing.
            if (value.isNullOrBlank()) return@launch
            // This is checked when the launched block runs, because the activity may be destroyed
            // after emit.
            if (js.activity.isDestroyed) return@launch
            js.activity.startActivity(Intent(js.activity, WebviewActivity::class.java).apply {
                putExtra(WebviewActivity.key_url, value)
            })
        }
    }
}
