/*
 * Wires a token request's callbacks: success and failure both dismiss the dialog, and only success
 * passes the response data on to the listener.
 */
package com.weldeto.namkwong.x5

import com.weldeto.namkwong.bean.TokenBean
import com.weldeto.namkwong.http.BaseResponse
import com.weldeto.namkwong.http.HttpRequestDSL
import com.weldeto.namkwong.util.DialogUtil

class GetTokenRequestHandler(private val listener: ExternalJS.GetTokenListener?) :
    (HttpRequestDSL<Void, BaseResponse<TokenBean>>) -> Unit {
    override fun invoke(request: HttpRequestDSL<Void, BaseResponse<TokenBean>>) {
        request.onSuccess {
            DialogUtil.dismissDialog()
            // With a null listener, the token data is dropped.
            listener?.getTokenBean(it.data)
        }
        request.onFail { DialogUtil.dismissDialog() }
    }
}
