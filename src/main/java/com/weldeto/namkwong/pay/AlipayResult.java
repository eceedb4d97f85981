package com.weldeto.namkwong.pay;

/**
 * The biz_content of an Alipay order string (parsed with fastjson); only the trade number is read.
 */
public class AlipayResult {

    private String out_trade_no;

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }
}
