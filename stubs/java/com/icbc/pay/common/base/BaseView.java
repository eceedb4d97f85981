// Stand-in for the ICBC pay SDK (com.icbc.pay.common.base.BaseView): marker of its view contracts.
package com.icbc.pay.common.base;

public interface BaseView {
}
