// Stand-in for the ICBC pay SDK (com.icbc.pay.common.listener.IcbcPayListener): payment status.
package com.icbc.pay.common.listener;

public interface IcbcPayListener {
    void status(int status, String code, String message);
}
