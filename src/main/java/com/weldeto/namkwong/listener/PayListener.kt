/*
 * Callback for a payment outcome: typed data on success, a message on failure.
 */
package com.weldeto.namkwong.listener

interface PayListener<T> {
    fun onSucess(data: T)
    fun onError(msg: String)
}
