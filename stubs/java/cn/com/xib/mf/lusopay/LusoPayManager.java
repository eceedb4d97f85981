// Stand-in for the LusoPay SDK (cn.com.xib.mf.lusopay.LusoPayManager). The bank app is not here:
// payByOrder answers respCode "1002" (bank app not installed) at once.
package cn.com.xib.mf.lusopay;

import android.app.Activity;
import android.content.Context;

public class LusoPayManager {
    private static final LusoPayManager INSTANCE = new LusoPayManager();
    private Context context;
    private String appId;
    private boolean production;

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
        callback.onResult("{\"respCode\"=\"1002\",\"platOrderId\"=\"" + (orderId == null ? "" : orderId) + "\"}");
    }
}
