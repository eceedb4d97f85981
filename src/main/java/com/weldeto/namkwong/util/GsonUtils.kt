/*
 * Converts between JSON text and objects with Gson, creating a new Gson instance on every call, so
 * the methods share no state. Parsing and compact serialization catch exceptions and return null,
 * an empty string or an empty list. The pretty-printed serializer has no such handling and lets
 * exceptions reach the caller.
 */
package com.weldeto.namkwong.util

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

object GsonUtils {
    private val TAG = javaClass.simpleName
    fun <T> jsonToBean(clazz: Class<T>, body: String): T? {
        return try {
            val gson = Gson()
            val jsonToBean = gson.fromJson<T>(body, clazz)
            Log.e(TAG, "jsonToBean: sucess $jsonToBean")
            jsonToBean
        } catch (e: Exception) {
            Log.e(TAG, "jsonToBean: error $e")
            null
        }
    }

    fun <T> beanToJsonFromat(body: T?): String {
        if (body == null) {
            return ""
        }
        val jsonResult = try {
            val gson = Gson()
            gson.toJson(body)
        } catch (e: Exception) {
            ""
        }
        return jsonResult
    }

    fun <T> beanToJson(body: T): String {
        val gson = GsonBuilder().setPrettyPrinting().create()
        val jsonResult = gson.toJson(
            body
        )

        return jsonResult
    }

    fun jsonToList(json: String): List<String> {
        return try {
            val type: Type = object : TypeToken<List<String>?>() {}.type
            val list = Gson().fromJson<List<String>>(json, type)
            // A JSON literal null parses to null, so an empty list is returned for it as well as
            // for malformed input.
            list ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
    }
}
