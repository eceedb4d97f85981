// Stand-in for the LusoPay SDK (cn.com.xib.mf.lusopay.LusoPayManager). The bank app is not here:
// payByOrder answers respCode "1002" (bank app not installed) at once, unless a test sets testPaid,
// which makes the answer "0000" (paid).
package cn.com.xib.mf.lusopay;

import android.app.Activity;
import android.content.Context;

public class LusoPayManager {
    /** Test switch: answer "0000" (paid) instead of "1002" (not installed). Default false. */
    public static boolean testPaid = false;
    /** Test switch: the respCode of the unpaid answer. Default "1002" (bank app not installed). */
    public static String testRespCode = "1002";
    private static final LusoPayManager INSTANCE = new LusoPayManager();
    private Context context;
    private String appId;
    private boolean production;
    private LusoPayCallback pending;

    public static LusoPayManager getInstance() {
        return INSTANCE;
    }

    public void registerLusoPay(Context context, String appId) {
        this.context = context == null ? null : context.getApplicationContext();
        this.appId = appId;
    }

    public void setEnvironment(boolean production) {
        this.production = production;
    }

    public void payByOrder(Activity activity, String orderId, LusoPayCallback callback) {
        pending = callback;
        onResult("{\"respCode\"=\"" + (testPaid ? "0000" : testRespCode) + "\",\"platOrderId\"=\""
                + (orderId == null ? "" : orderId) + "\"}");
    }

    /** The bank app's answer, also as LusoPayEntryActivity receives it ("lusopay_result"). */
    void onResult(String result) {
        LusoPayCallback callback = pending;
        pending = null;
        if (callback != null) callback.onResult(result);
    }
}
