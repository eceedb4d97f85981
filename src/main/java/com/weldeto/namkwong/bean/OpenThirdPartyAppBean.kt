/*
 * Describes an external app to open, its download fallback, and extra user data.
 */
package com.weldeto.namkwong.bean

data class OpenThirdPartyAppBean(val appName: String?, val url: String?, val downloadUrl: String?, val downloadTip: String?, val data: Data?) {

    data class Data(val userName: String?, val path: String?)
}
