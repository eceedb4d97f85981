/*
 * Captures PayBean<BOCData> as a full generic type for Gson parsing.
 */
package com.weldeto.namkwong.x5

import com.google.gson.reflect.TypeToken
import com.weldeto.namkwong.bean.BOCData
import com.weldeto.namkwong.bean.PayBean

internal class PayBeanBocDataToken : TypeToken<PayBean<BOCData>>()
