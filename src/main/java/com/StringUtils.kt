/*
 * Reports whether value contains other as a substring, ignoring letter case.
 */
package com

object StringUtils{
    fun contains(value: String, other : String) = value.contains(other,true)
}
