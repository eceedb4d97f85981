/*
 * Builds javascript: URLs that native code loads into the WebView to call functions defined by the
 * H5 page. Each method only returns the string, so the caller must pass it to loadUrl or a similar
 * method. All methods except getScanMsg paste their arguments inside single quotes, so each value
 * reaches the page as a string literal.
 */
package com.weldeto.namkwong.x5;

import com.google.gson.Gson;
import com.weldeto.namkwong.util.KLog;

public class JSMethodInterface {
    /**
     * 支付成功
     */
     static String paySuccess(String couponInfoId){
         // The second argument is always the literal '1'. For couponInfoId 42 this gives
         // javascript:paySuccess('42','1').
         return "javascript:paySuccess('" + couponInfoId + "','1')";
     }

    /**
     * 支付失败
     */
     static String payFail(String couponInfoId){
        return "javascript:payFail('"+couponInfoId+"','1')";
    }

    /**
     * H5内部跳转
     */
    public static String pageSkip(String tag,int campus) {
        KLog.i("pageSkip","pageSkip businessId:"+tag);
        // campus is joined as text, so pageSkip("home", 3) gives javascript:pageSkip('home','3'),
        // and the page receives both values as strings.
        return "javascript:pageSkip('" + tag+ "','"+campus+"')";
    }

    /**
     * 返回扫描内容
     *
     * @param content 内容
     */
    static String getScanMsg(String content){
        // Gson writes the content as one quoted, escaped string literal.
        return "javascript:getScanMsg(" + new Gson().toJson(content) + ")";
    }

    /**
     * 设置登录返回的信息
     */
    static String setLoginTokens(String json){
        // json is embedded as a quoted JS string, so the page receives raw JSON text to parse, not
        // an object.
        return "javascript:setTokens('" + json + "')";
    }

    /**
     * 把当前的版本号传递给H5
     */
    static String setVersionName(String name){
        return "javascript:onStart('" + name + "')";
    }

    /**
     * 进入某个终端,传参给H5
     */
    static String setEnterType(String id){
        return "javascript:enterType('" + id + "')";
    }

    /**
     * 打开广告
     */
    public static String onADOpen(String json){
        return "javascript:onADOpen('" + json + "')";
    }

    /**
     * 工行绑定结束
     */
    public static String ICBCBindEnd(){
        return "javascript:ICBCBindEnd()";
    }

    /**
     * 取消支付
     */
    public static String cancelPay(){
        return "javascript:cancelPay()";
    }

    /**
     * 初始化摇一摇
     */
    public static String initShake(){
        return "javascript:initShake()";
    }

    public static String localBefore(){
        return "javascript:localBefore()";
    }

    public static String payBack(){
        return "javascript:payBack()";
    }

    public static String toPushMsgCenter() {
        return "javascript:onStartMsg()";
    }
}
