// Stand-in for the JPush private-cloud SDK (cn.jiguang.privates.common.component.JCommonService):
// the service the SDK keeps its connection in; here there is no connection, so it binds nothing.
package cn.jiguang.privates.common.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
