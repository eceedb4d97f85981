/*
 * Callback that takes no arguments and does nothing when invoked.
 */
package com.weldeto.namkwong

internal object OtherLoginNoOp : () -> Unit {
    override fun invoke(): Unit = Unit
}
