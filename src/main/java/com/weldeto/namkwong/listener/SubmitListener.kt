/*
 * Callback for a submit action carrying typed data; implementing cancel is optional because it
 * defaults to doing nothing.
 */
package com.weldeto.namkwong.listener

interface SubmitListener<T> {
    fun onSubmit(data: T)
    fun onCancel() {}
}
