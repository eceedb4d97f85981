/*
 * Adapts IcbcPayListener to X5JS: each status callback goes, with the held bridge, to
 * X5JS.onIcbcPayStatus, which updates the page.
 */
package com.weldeto.namkwong.x5;

import com.icbc.pay.common.listener.IcbcPayListener;

public final class IcbcPayStatusListener implements IcbcPayListener {
    public final X5JS js;

    public IcbcPayStatusListener(X5JS js) {
        this.js = js;
    }

    @Override
    public final void status(int status, String code, String message) {
        X5JS.onIcbcPayStatus(this.js, status, code, message);
    }
}
