package com.tencent.ysdk.framework.login;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): results of the login UI.
 */
public interface IYsdkLoginCallback {
    void onYsdkLoginSuccess(UserLoginRet userLoginRet, IYsdkLoginController controller);

    /**
     * @return true when the game handled the failure; false lets YSDK pass it to the user listener.
     */
    boolean onYsdkLoginFail(UserLoginRet userLoginRet);

    void onYsdkLoginKickOut(UserLoginRet userLoginRet);

    void onYsdkLoginUiClose(UserLoginRet userLoginRet);

    void onAntiAddictionLoginLimit(AntiAddictRet antiAddictRet);

    void onAntiAddictionTimeLimit(AntiAddictRet antiAddictRet);
}
