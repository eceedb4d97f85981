package com.weldeto.namkwong.bean

/**
 * A place to navigate to: {"name":"…","longitude":…,"latitude":…}.
 */
class MapLocationBean {
    var name: String? = null
    var longitude: Double = 0.0
    var latitude: Double = 0.0
}
