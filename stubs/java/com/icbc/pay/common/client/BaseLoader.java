// Stand-in for the ICBC pay SDK (com.icbc.pay.common.client.BaseLoader): base of its request
// classes; Listener gets the answer.
package com.icbc.pay.common.client;

public class BaseLoader {
    public interface Listener {
        void onFailure(int code, String data);

        void onSuccess(String data);
    }
}
