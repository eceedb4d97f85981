// Stand-in for the UePay SDK (com.uepay.sdk.UePayFactory).
package com.uepay.sdk;

import android.content.Context;

public class UePayFactory {
    public static UePayApi createApi(Context context) {
        return new UePayApi(context);
    }
}
