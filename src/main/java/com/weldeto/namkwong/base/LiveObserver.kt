/*
 * Single-method callback that receives a changed value together with its string key.
 */
package com.weldeto.namkwong.base

fun interface LiveObserver<T> {

    fun onChanged(key: String, t: T)
}
