package com.weldeto.namkwong.bean

/**
 * Constant names are lowercase; name() and valueOf use them exactly.
 */
enum class PermissionType {
    reject,//拒绝后还显示
    agree,//同意后还显示
    reject_hint//拒绝后不显示
}
