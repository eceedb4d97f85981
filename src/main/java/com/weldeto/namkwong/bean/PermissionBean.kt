/*
 * Holds mutable name lists for one permission request and its outcome; requestCode stays -1 until
 * a caller assigns one.
 */
package com.weldeto.namkwong.bean

class PermissionBean {
    /**
     * 拒绝的权限列表
     */
    val rejectPermissionList = ArrayList<String>()

    /**
     * 请求的权限列表
     */
    val requestPermissionList = ArrayList<String>()
    /**
     * 允许的权限列表
     */
    val agreePermissionList =ArrayList<String>()


    /**
     * 请求码
     */
    var requestCode = -1

    /**
     * 结果允许适配以后允许的权限
     */
    val resultAgreePermissionList = ArrayList<String>()

}
