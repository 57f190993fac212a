package com.tencent.ysdk.framework.login;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): lets the game confirm that its own login finished.
 */
public interface IYsdkLoginController {
    void onGameLoginSuccess();
}
