/*
 * Lists five lifecycle states, from CREATE through DESTORY, in declaration order.
 */
package com.weldeto.namkwong.bean

enum class LifecycleState {
    CREATE,RESUME,START,STOP,DESTORY
}
