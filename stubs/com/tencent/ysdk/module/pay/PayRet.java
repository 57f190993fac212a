package com.tencent.ysdk.module.pay;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): a recharge result. ret 0 with payState 0 is a completed payment; anything else is not paid.
 */
public class PayRet {
    public int ret;
    public int payState;
    public int flag;
    public String msg;
}
