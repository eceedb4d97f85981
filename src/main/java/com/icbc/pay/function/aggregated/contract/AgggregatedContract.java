package com.icbc.pay.function.aggregated.contract;

import com.icbc.pay.common.base.BaseView;

/**
 * =====================================================================<br>
 *
 * 功能描述:聚合支付 BaseView 定义<br/>
 * 
 *  ======================================================================
 */
public interface AgggregatedContract {
	
	/**
	 * 定义接口API
	 */
	interface AgggregatedView extends BaseView{}

}
