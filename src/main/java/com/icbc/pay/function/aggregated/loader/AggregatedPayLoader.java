/*
 * Request class for aggregated payment built on BaseLoader; both the first data request and the
 * PayNow code request hand the JSON body and the listener to a native call.
 */
package com.icbc.pay.function.aggregated.loader;

import com.bangcle.andJni.JniLib1638760002;
import com.icbc.pay.common.client.BaseLoader;

import org.json.JSONObject;

/**
 * 聚合支付请求类
 */
public class AggregatedPayLoader extends BaseLoader{

	/**
	 * 第一次请求接口，获取接口数据
	 */
	public void firstRequest(JSONObject json, Listener listener) {
		JniLib1638760002.cV(this, json, listener, 2528);
	}
	
	/**
	 * PayNow 支付码请求
	 */
	public void payNowCodeRequest(JSONObject json, Listener listener) {
		JniLib1638760002.cV(this, json, listener, 2529);
	}
}
