package com.tencent.ysdk.module.user;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): login, wakeup and relation results pushed by YSDK.
 */
public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet relationRet);
}
