package com.weldeto.namkwong.x5;

import com.icbc.pay.common.listener.IcbcPayListener;

public final class _$$Lambda$X5JS$vnp4NceToTWdpXzsphM8x7wg9iE implements IcbcPayListener {
    public final X5JS js;

    public _$$Lambda$X5JS$vnp4NceToTWdpXzsphM8x7wg9iE(X5JS js) {
        this.js = js;
    }

    @Override
    public final void status(int status, String str, String str2) {
        X5JS._lambda$vnp4NceToTWdpXzsphM8x7wg9iE(this.js, status, str, str2);
    }
}
