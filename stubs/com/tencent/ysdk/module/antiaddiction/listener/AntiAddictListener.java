package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): receives anti-addiction instructions.
 */
public interface AntiAddictListener {
    void onLoginLimitNotify(AntiAddictRet antiAddictRet);

    void onTimeLimitNotify(AntiAddictRet antiAddictRet);
}
