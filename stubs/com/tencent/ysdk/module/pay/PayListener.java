package com.tencent.ysdk.module.pay;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): receives the recharge result.
 */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
