/*
 * Sends a payment to a bank SDK: the server's JSON carries a data string that is parsed a second
 * time and reshaped into the two fields DocPay expects. Success is left to the SDK's own flow, and
 * on failure four known reject codes each show a message and call the cancel listener.
 */
package com.weldeto.namkwong.pay.sboc;

import com.weldeto.namkwong.util.KLog;
import com.weldeto.namkwong.util.ToastUtils;
import com.mo.doc.pay.callback.OnPayCallBack;
import com.mo.doc.pay.util.DocPay;

import org.json.JSONException;
import org.json.JSONObject;

public class SBOCPayItem {

    public void pay(String mpayResult, OnCancelPayListener OnCancelPay) {

     try {
         JSONObject payResult = null;

         payResult = new JSONObject(mpayResult);
         // data is itself a JSON string, not a nested object, so it needs a second JSONObject
         // parse.
         String data = payResult.getString("data");
         KLog.i("SBOC data:="+data);
         JSONObject payData = new JSONObject(data);
         JSONObject pay = new JSONObject();
         // get keeps the original value type; a missing prepayId or paySign throws JSONException
         // and ends in the toast below.
         pay.put("SdkTempPrepayId", payData.get("prepayId"));
         pay.put("Sign", payData.get("paySign"));
         DocPay.getInstance().doPay(pay, new OnPayCallBack() {
             @Override
             public void onSuccess(Object o) {
             }

             @Override
             public void onFailure(Object o) {
                 KLog.i("SOBC", "o:" + o);

                 try {

                     // The failure object is cast to JSONObject, so a different type or a missing
                     // _REJCODE lands in the catch below and is only logged.
                     String rejCode = ((JSONObject) o).getString("_REJCODE");

                     KLog.i("rejCode:=" + rejCode);

                     // Reject codes other than these four are logged only, and the cancel listener
                     // is not called.
                     switch (rejCode) {

                         case "999999":
                             ToastUtils.showLongSafe("未安裝“澳門中銀”APP，請安裝“澳門中銀”APP后重新發起支付！");
                             OnCancelPay.OnCancelPay();
                             break;
                         case "999998":
                             ToastUtils.showLongSafe("當前“澳門中銀”APP版本低，請升級到最新版本！");
                             OnCancelPay.OnCancelPay();
                             break;
                         case "999997":
                             ToastUtils.showLongSafe("订单信息不符合标准！");
                             OnCancelPay.OnCancelPay();
                             break;
                         case "999996":
                             ToastUtils.showLongSafe("支付控件未初始化！");
                             OnCancelPay.OnCancelPay();
                             break;
                     }

                 } catch (Exception e) {
                     e.printStackTrace();
                     KLog.i("JSONException:" + e);
                 }


             }
         });

     } catch (JSONException e) {
         e.printStackTrace();
         // A malformed payment string shows the error text but does not call the cancel listener.
         ToastUtils.showLongSafe("SBOC數據異常:"+e);
     }
    }

    public interface OnPaySuccessListener {
        void OnPaySuccess();
    }

    public interface OnCancelPayListener {
        void OnCancelPay();
    }
}
