package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here).
 * There is no login UI: a login answers with the account the host gave {@link #setAccount}, or
 * with flag 3100 (not logged in) when none was given; a remembered account logs in by itself when
 * the launch intent is handled. {@link #recharge} always answers unpaid. The methods under
 * "service side" stand for what the service itself would push to the game.
 */
public final class YSDKApi {
    private static final String TAG = "YSDK";
    private static UserListener userListener;
    private static BuglyListener buglyListener;
    private static AntiAddictListener antiAddictListener;
    private static IScreenImageCapturer screenCapturer;
    private static UserLoginRet account;
    private static UserLoginRet record;

    private YSDKApi() {
    }

    public static void init() {
        Log.i(TAG, "init");
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate " + activity.getLocalClassName());
    }

    public static void setMainActivity(String activityName) {
        Log.i(TAG, "main activity " + activityName);
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setScreenCapturer(IScreenImageCapturer capturer) {
        screenCapturer = capturer;
    }

    /**
     * Auto-login: a remembered account is logged in and pushed to the user listener.
     */
    public static void handleIntent(Intent intent) {
        if (account != null && account.flag == 0 && userListener != null) {
            record = copy(account);
            userListener.OnLoginNotify(copy(account));
        }
    }

    public static void loginWithUi(YsdkLoginConfig config, IYsdkLoginCallback callback) {
        UserLoginRet ret = account == null ? new UserLoginRet(3100) : copy(account);
        if (ret.flag == 0) {
            record = copy(ret);
            callback.onYsdkLoginSuccess(ret, () -> Log.i(TAG, "game login confirmed"));
        } else if (!callback.onYsdkLoginFail(ret) && userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    /**
     * Direct login on one platform; an account of another platform counts as not logged in.
     */
    public static void login(ePlatform platform) {
        UserLoginRet ret = account != null && (account.flag != 0 || account.platform == platform.val())
                ? copy(account) : new UserLoginRet(3100);
        if (ret.flag == 0) {
            record = copy(ret);
        }
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }

    public static void logout() {
        record = null;
    }

    /**
     * Fills ret with the current login (flag 3100 when there is none).
     * @return the login's platform, 1 QQ or 2 WeChat, or 0 when not logged in.
     */
    public static int getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            new UserLoginRet(3100).copyTo(ret);
            return ePlatform.None.val();
        }
        record.copyTo(ret);
        return record.platform;
    }

    /**
     * Billing is not available here: every recharge answers not paid.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                                String ysdkExtInfo, PayListener listener) {
        PayRet ret = new PayRet();
        ret.ret = 1;
        ret.payState = 1;
        ret.msg = "not paid";
        Log.i(TAG, "recharge zone " + zoneId + " value " + saveValue + " for " + ysdkExtInfo + ": not paid");
        listener.OnPayNotify(ret);
    }

    public static void setAntiAddictGameStart() {
        Log.i(TAG, "anti-addiction timing started");
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.i(TAG, "anti-addiction instruction type " + ret.type + " shown at " + time);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "activity result " + requestCode + "/" + resultCode);
    }

    public static void onRestart(Activity activity) {
        Log.i(TAG, "restart " + activity.getLocalClassName());
    }

    // ---- service side -------------------------------------------------------------------------

    /**
     * The account that logins answer with: a logged-in UserLoginRet, a UserLoginRet(flag) for a
     * cancel or failure, or null for none.
     */
    public static void setAccount(UserLoginRet ret) {
        account = ret == null ? null : copy(ret);
    }

    public static void sendAntiAddictInstruction(AntiAddictRet ret) {
        antiAddictListener.onTimeLimitNotify(ret);
    }

    public static void sendWakeup(WakeupRet ret) {
        userListener.OnWakeupNotify(ret);
    }

    public static void sendRelation(UserRelationRet ret) {
        userListener.OnRelationNotify(ret);
    }

    /**
     * What a crash report would carry from the game.
     */
    public static String crashExtMessage() {
        return buglyListener.OnCrashExtMessageNotify();
    }

    /**
     * The screenshot that sharing would post.
     */
    public static Bitmap captureScreen() {
        return screenCapturer.caputureImage();
    }

    private static UserLoginRet copy(UserLoginRet ret) {
        UserLoginRet copy = new UserLoginRet();
        ret.copyTo(copy);
        return copy;
    }
}
