// Stand-in for the WeChat SDK, old package (com.tencent.mm.sdk.modelbase.BaseResp): WeChat's
// answer; errCode 0 = OK, -2 = user cancelled.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    /** 1 = SendAuth, 5 = pay. */
    public abstract int getType();
}
