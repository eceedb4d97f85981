// Stand-in for the MPay OpenSDK (com.macau.pay.sdk.interfaces.OpenSdkInterfaces): one answer per
// wallet the order was paid through.
package com.macau.pay.sdk.interfaces;

import com.macau.pay.sdk.base.PayResult;

public interface OpenSdkInterfaces {
    void AliPayInterfaces(PayResult payResult);

    void WeChatPayInterfaces(PayResult payResult);

    void MPayInterfaces(PayResult payResult);

    void OpenSDKInterfaces(PayResult payResult);
}
