package com.tencent.ysdk.module.user;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): the game was woken from QQ or WeChat. flag 3301 needs login, 3302 same account, 3303 other
 * account.
 */
public class WakeupRet {
    public int flag;
    public String msg;
    public int platform;
}
