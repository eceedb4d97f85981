/*
 * Captures PayBean<PayData> as a full generic type for Gson parsing.
 */
package com.weldeto.namkwong.x5

import com.google.gson.reflect.TypeToken
import com.weldeto.namkwong.bean.PayBean
import com.weldeto.namkwong.bean.PayData

internal class PayBeanPayDataToken : TypeToken<PayBean<PayData>>()
