package com.tencent.ysdk.module.antiaddiction.model;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): one anti-addiction instruction. type 1 is a notice, 2 a notice that ends the game, 3 a web
 * page (url); modal 1 logs out when the page closes. ret 0 means the instruction is valid.
 */
public class AntiAddictRet {
    public int ret;
    public int type;
    public int modal;
    public String title;
    public String content;
    public String url;
}
