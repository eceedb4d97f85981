// Stand-in for the LusoPay SDK (cn.com.xib.mf.lusopay): the payment answer, a text like
// {"respCode"="0000","platOrderId"="..."} (respCode 0000 = paid, 1002 = bank app not installed).
package cn.com.xib.mf.lusopay;

public interface LusoPayCallback {
    void onResult(String result);
}
