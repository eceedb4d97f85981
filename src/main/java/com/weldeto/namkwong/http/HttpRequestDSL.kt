/*
 * Holds a caller's success and failure callbacks, set with onSuccess and onFail inside an apply
 * block, for HttpManager to call later.
 */
package com.weldeto.namkwong.http

class HttpRequestDSL<R, T> {

    var request: R? = null

    inner class HttpDSLBuild {
        internal var _sucess: (T) -> Unit = {}
        internal var _error: (String) -> Unit = {}
    }

    val _build: HttpDSLBuild = HttpDSLBuild()

    fun onSuccess(onSuccess: (T) -> Unit) {
        _build._sucess = onSuccess
    }

    fun onFail(onError: (String) -> Unit) {
        _build._error = onError
    }
}
