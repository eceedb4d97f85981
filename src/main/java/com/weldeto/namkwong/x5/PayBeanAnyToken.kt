/*
 * Captures PayBean with an unknown type argument for Gson parsing.
 */
package com.weldeto.namkwong.x5

import com.google.gson.reflect.TypeToken
import com.weldeto.namkwong.bean.PayBean

internal class PayBeanAnyToken : TypeToken<PayBean<*>>()
