/*
 * Connects a game-facing channel interface to YSDKApi for login, payment and anti-addiction, and
 * to an IWXAPI instance for sending to WeChat. init must run first: it stores the PlatformConfig
 * and activity, registers the user, crash and anti-addiction listeners, and creates the shared
 * IWXAPI. Login results reach the game through PlatformCallbackHandle. They can come from the
 * auto-login listener or from loginWithUi, and the isLogin flag makes sure only one success is
 * reported per login call. gameStarted stores the ChannelGameInfo that the payment callbacks read,
 * so it must run before pay. A payment queries the server balance, may ask the user to confirm,
 * recharges through YSDKApi, and then notifies the server.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.IYsdkLoginController;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.bean.QqVipInfo;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.channel.platform.network.core.network.callback.OnNetworkCallBack;
import com.obvanix.sdk.channel.platform.network.core.network.core.error.HandleError;
import com.obvanix.sdk.channel.platform.network.core.network.core.status.HandleStatus;
import com.obvanix.sdk.channel.platform.tools.DesUtil;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;
import com.obvanix.sdk.channel.platform.tools.ResourcesUtil;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Most lifecycle, account-center and extension hooks are left empty; only init, login, pay,
 * logout, exit, gameStarted, onActivityResult, onNewIntent and onRestart pass work to YSDKApi or
 * to the game callbacks.
 */
public class ChannelAccessImpl implements ChannelAccessible {
    public static final boolean isYSDK = true;
    /**
     * Static, so every instance shares the IWXAPI that the most recent init created; the two share
     * helpers send through it and need init to have run first.
     */
    private static IWXAPI api;
    private Activity myActivty;
    /**
     * getServerId sets this to 1 before a payment can start; it is sent as "zoneid" to the server
     * and as the zone argument of YSDKApi.recharge.
     */
    private int YYB_SERVERID = 0;
    /**
     * Balance returned by the server's balance query, rounded to two places; dopaydialog uses it
     * to choose between paying directly and asking the user to confirm.
     */
    private Double YYB_BENFIT = 0.0D;
    private ChannelGameInfo mGameInfo;
    private GoodsItem mgoodsItem;
    /**
     * Read from the "baseServerId" channel parameter in init, with "0" as the default when the
     * parameter is absent.
     */
    private String baseServerId = "0";

    /**
     * open_id of the latest login, written by both login callbacks; setQQVIP passes it to
     * QqVipInfo.
     */
    private String openId;
    /**
     * Set only when the login platform is 1 (the "QQ," token branch); on any other platform it
     * keeps its earlier value or stays null.
     */
    private String qq_accessToken;

    private String TAG = "SDK_YYB_YSDK";


    private PlatformConfig mPlatformConfig;
    private Context mContext;
    /**
     * Order id of the payment in progress; pay overwrites it, and the balance query, recharge and
     * server notify all read it.
     */
    private String morderID;
    /**
     * Amount the user still has to pay, which is total minus balance, rounded to two places and
     * clamped to 0 when the balance covers the total.
     */
    private Double YYB_PAY_AMOUNT = 0.0D;
    /**
     * Goods price rounded to two places by pay; dopaydialog reads it together with the balance.
     */
    private Double YYB_PAY_TOTAL = 0.0D;
    /**
     * Created lazily by the first pay call and reused after that; while it is showing, pay refuses
     * to start another payment.
     */
    private ProgressDialog myProgressDialog;

    private String Wxkey;
    /**
     * Static login platform code: 1 gets a "QQ," token prefix and 2 gets "WX,". Both login
     * callbacks and OnWakeupNotify overwrite it, and gameStarted and doQQVIP read it.
     */
    protected static int platform;
    /**
     * Login record that OnLoginNotify cached on a flag-0 result; only the first login call reads
     * it, so that call can report a login that finished before the game asked.
     */
    private UserLoginRet myUserLoginRet = null;
    /**
     * Cleared by the first login call; every later call goes straight to loginWithUi.
     */
    private Boolean isfisrtlogin = true;
    private QqVipInfo m_qqVipInfo;
    /**
     * Multiplier that turns the yuan amount into the count passed to recharge; init replaces it
     * with the "ysdk_rate" channel parameter when one is set.
     */
    private int ysdk_pay_rate = Contants.YYB_PAY_RATE;
    private YsdkLoginConfig ysdkLoginConfig;

    // 标记登录由 login 发起，登录成功后只回调一次
    private Boolean isLogin = false;

    /**
     * True while an anti-addiction dialog or popup is on screen; executeInstruction ignores new
     * instructions until the user closes the current one.
     */
    private boolean mAntiAddictExecuteState = false;


    /**
     * Used by the screen capturer registered in init when YSDK asks for a screenshot.
     */
    private ScreenCapture myScreenCapture = new ScreenCapture();


    @Override
    public void init(Activity activity, PlatformConfig platformConfig) {
        // The config and activity must be stored before the listeners are registered, because the
        // listeners build login bundles from mPlatformConfig and show UI on myActivty.
        mPlatformConfig = platformConfig;
        mContext = activity;
        myActivty = activity;

        // When the parameter is absent the default "0" is used; a present value is kept as given.
        baseServerId = PlatformConfig.getChannelParam("baseServerId") == null ? "0" : PlatformConfig.getChannelParam("baseServerId");
        // Integer.parseInt throws NumberFormatException for a non-numeric "ysdk_rate", so that
        // parameter must be a plain integer string.
        ysdk_pay_rate = PlatformConfig.getChannelParam("ysdk_rate") == null ? Contants.YYB_PAY_RATE : Integer.parseInt(PlatformConfig.getChannelParam("ysdk_rate"));

        // YSDKApi.init runs before onCreate and before any listener is set, so the later setters
        // act on an initialised SDK.
        YSDKApi.init();
        YSDKApi.onCreate(myActivty);
        // The main activity is registered under its fully qualified class name, taken from the
        // component that launched it.
        String ActivityName = myActivty.getComponentName().getClassName();
        YSDKApi.setMainActivity(ActivityName);

        // 设置登录态回调，获取登录态信息，请求登录态请结合该回调实现
        YSDKApi.setUserListener(mUserListener);
        // 设置bugly回调，处理异常数据
        YSDKApi.setBuglyListener(mBuglyListener);
        // 设置防沉迷回调，处理相关脚本
        YSDKApi.setAntiAddictListener(mAntiAddictListener);
        // The launch intent is handled only after the listeners are set, so a wake-up carried by
        // that intent reaches OnWakeupNotify.
        YSDKApi.handleIntent(myActivty.getIntent());
        ResourcesUtil.init(mContext);
        // With no "wx_key" parameter, the IWXAPI is created and registered with the app id "0".
        Wxkey = PlatformConfig.getChannelParam("wx_key") == null ? "0" : PlatformConfig.getChannelParam("wx_key");
        api = WXAPIFactory.createWXAPI(mContext, Wxkey);
        api.registerApp(Wxkey);
        // YSDK calls this when it needs a screenshot to share; each call captures the current
        // content of myActivty and logs its byte count.
        YSDKApi.setScreenCapturer(new IScreenImageCapturer() {
            @Override
            public Bitmap caputureImage() {
                Bitmap bitmap = myScreenCapture.startScreenCapture(myActivty);
                PlatformLog.d("截图的大小为" + bitmap.getByteCount());
                return myScreenCapture.startScreenCapture(myActivty);
            }
        });

        // One config object is shared by both loginWithUi calls: phone login off, YSDK auto login
        // on, anti-addiction checks kept, and its dialog shown.
        ysdkLoginConfig = new YsdkLoginConfig.Builder()
                .configPhoneLoginPlatform(false)
                .configYsdkAutoLogin(true)
                .configSkipYsdkAntiAddiction(false)
                .configYsdkAntiAddictionDialog(true)
                .create();

        // Reported as success without a condition, since none of the setup calls above return a
        // status that is checked.
        PlatformCallbackHandle.callBackInit(Result.SUCCESS);


    }

    /**
     * Opens QQVIPWebActivity only for platform 1; on any other platform it just logs an error and
     * the game gets no callback.
     */
    public void doQQVIP(Activity activity) {
        if (platform == 1) {
            Intent intent = new Intent(activity, QQVIPWebActivity.class);
            activity.startActivity(intent);
        } else {
            PlatformLog.e("不是QQ登录没有QQVIP");
        }

    }

    /**
     * Sends a fixed text message to a WeChat chat session through the shared IWXAPI; when sendReq
     * returns false it only logs, and nothing is reported back.
     */
    private void wx_text_share() {
        WXTextObject textObj = new WXTextObject();
        textObj.text = "hahah ";

        //用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = "hhahaha";


        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text"); //transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        //调用api接口发送数据到微信
        if (! api.sendReq(req)) {
            PlatformLog.d("分享失败");
        }
    }

    /**
     * Builds a transaction id from the type and the current time in milliseconds, e.g. "text"
     * followed by the millisecond count; a null type gives the bare count.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Sets the zone to 1 and returns 0 unless that value is negative; gameStarted only continues
     * when the result is 0.
     */
    private int getServerId() {
        int result = 0;
        //获取serverID
        try {
            YYB_SERVERID = 1;
            if (YYB_SERVERID < 0) {
                PlatformLog.e("非法的yyb的 serverID ：" + YYB_SERVERID);
                PlatformLog.e("支付失败");
                result = - 1;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "请配置ServerId ，支付退出....");
            result = - 2;
        }
        return result;
    }


    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // YSDK has to see activity results to finish login flows that return through another app's
        // activity.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void login(Activity activity, boolean auto) {
        // Marks that the game asked for this login, so exactly one success callback is delivered,
        // by whichever path reaches the isLogin check first.
        isLogin = true;
        // Only the first call may reuse a login that the auto-login listener has already finished;
        // later calls always open the login UI.
        if (isfisrtlogin) {
            isfisrtlogin = false;
            if (myUserLoginRet != null) {
                Bundle b = new Bundle();
                String openId = myUserLoginRet.open_id;
                String token = "";
                platform = myUserLoginRet.platform;
                // The token the game receives is "<QQ|WX>,<accessToken>", e.g. "QQ,abc"; on any
                // other platform it is an empty string.
                if (platform == 1) {
                    token = "QQ," + myUserLoginRet.getAccessToken();
                } else if (platform == 2) {
                    token = "WX," + myUserLoginRet.getAccessToken();
                } else {
                    token = "";
                }
                b.putString("userip", mPlatformConfig.getIp());
                b.putString("deviceid", mPlatformConfig.getDeviceId());
                b.putString("token", token);
                b.putString("oid", openId);
                // The debug flag is sent as the string "1" only when getDebugMode() is exactly 1,
                // and as "0" in every other case.
                b.putString("isdebug", mPlatformConfig.getDebugMode() == 1 ? "1" : "0");
                b.putString("channel_id", mPlatformConfig.getChannelId());
                b.putString("opcode", "10001");
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "6", "");
                // Reported straight away from the cached record, with no UI shown; isLogin is then
                // cleared so a later OnLoginNotify cannot report the same login again.
                PlatformCallbackHandle.callBackLogin(Result.SUCCESS, b);
                isLogin = false;
            } else {
                // No cached record yet, so the login UI is opened; its success callback and
                // OnLoginNotify may both fire, and the isLogin check keeps the game from getting
                // two successes.
                YSDKApi.loginWithUi(ysdkLoginConfig, new IYsdkLoginCallback() {
                    @Override
                    public void onYsdkLoginSuccess(UserLoginRet userLoginRet, IYsdkLoginController ysdkLoginController) {
                        PlatformLog.e("get onYsdkLoginSuccess ");
                        openId = userLoginRet.open_id;
                        String token = "";
                        platform = userLoginRet.platform;
                        if (platform == 1) {
                            qq_accessToken = userLoginRet.getAccessToken();
                            token = "QQ," + userLoginRet.getAccessToken();
                        } else if (platform == 2) {
                            token = "WX," + userLoginRet.getAccessToken();
                        } else {
                            token = "";
                        }
                        Bundle b = new Bundle();
                        b.putString("userip", mPlatformConfig.getIp());
                        b.putString("deviceid", mPlatformConfig.getDeviceId());
                        b.putString("token", token);
                        b.putString("oid", openId);
                        b.putString("isdebug", mPlatformConfig.getDebugMode() == 1 ? "1" : "0");
                        b.putString("channel_id", mPlatformConfig.getChannelId());
                        b.putString("opcode", "10001");
                        // If OnLoginNotify already reported this login, isLogin is false here and
                        // only the YSDK confirmation below runs.
                        if (isLogin) {
                            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "6", "");
                            PlatformCallbackHandle.callBackLogin(Result.SUCCESS, b);
                            isLogin = false;
                        }
                        // Tells the controller the game accepted the login; this runs even when
                        // the success was already reported elsewhere.
                        ysdkLoginController.onGameLoginSuccess();
                    }

                    @Override
                    public boolean onYsdkLoginFail(UserLoginRet userLoginRet) {
                        PlatformLog.e("ysdk get onYsdkLoginFail ");
                        PlatformLog.e("ret :" + userLoginRet.toString());
                        return false;
                    }

                    @Override
                    public void onYsdkLoginKickOut(UserLoginRet userLoginRet) {
                        PlatformLog.e("ysdk get onYsdkLoginKickOut ");
                        PlatformLog.e("ysdk 回调游戏logoutsuccess 登出游戏");
                        // A kick-out reaches the game as a successful logout, the same callback
                        // that logout sends.
                        PlatformCallbackHandle.callBackLogout(Result.SUCCESS);
                    }

                    @Override
                    public void onYsdkLoginUiClose(@NonNull UserLoginRet userLoginRet) {
                        PlatformLog.e("ysdk get onYsdkLoginUiClose ");
                        try {
                            // Closing the UI counts as a failed login only when no open_id came
                            // back, so closing it after a successful login sends nothing.
                            if (TextUtils.isEmpty(userLoginRet.open_id)) {
                                PlatformCallbackHandle.callBackLogin(Result.FAILED, new Bundle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAntiAddictionLoginLimit(AntiAddictRet antiAddictRet) {
                        PlatformLog.e("ysdk get onAntiAddictionLoginLimit ");
                    }

                    @Override
                    public void onAntiAddictionTimeLimit(AntiAddictRet antiAddictRet) {
                        PlatformLog.e("ysdk get onAntiAddictionTimeLimit  ");
                    }
                });
            }
        } else {

            // Same callbacks as the first-call UI path; isLogin was set above, so the first
            // success from either this callback or OnLoginNotify is delivered.
            YSDKApi.loginWithUi(ysdkLoginConfig, new IYsdkLoginCallback() {
                @Override
                public void onYsdkLoginSuccess(UserLoginRet userLoginRet, IYsdkLoginController ysdkLoginController) {
                    PlatformLog.e("get onYsdkLoginSuccess ");
                    openId = userLoginRet.open_id;
                    String token = "";
                    platform = userLoginRet.platform;
                    if (platform == 1) {
                        qq_accessToken = userLoginRet.getAccessToken();
                        token = "QQ," + userLoginRet.getAccessToken();
                    } else if (platform == 2) {
                        token = "WX," + userLoginRet.getAccessToken();
                    } else {
                        token = "";
                    }
                    Bundle b = new Bundle();
                    b.putString("userip", mPlatformConfig.getIp());
                    b.putString("deviceid", mPlatformConfig.getDeviceId());
                    b.putString("token", token);
                    b.putString("oid", openId);
                    b.putString("isdebug", mPlatformConfig.getDebugMode() == 1 ? "1" : "0");
                    b.putString("channel_id", mPlatformConfig.getChannelId());
                    b.putString("opcode", "10001");
                    if (isLogin) {
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "6", "");
                        PlatformCallbackHandle.callBackLogin(Result.SUCCESS, b);
                        isLogin = false;
                    }
                    ysdkLoginController.onGameLoginSuccess();
                }

                @Override
                public boolean onYsdkLoginFail(UserLoginRet userLoginRet) {
                    PlatformLog.e("ysdk get onYsdkLoginFail ");
                    PlatformLog.e("ret :" + userLoginRet.toString());
                    return false;
                }

                @Override
                public void onYsdkLoginKickOut(UserLoginRet userLoginRet) {
                    PlatformLog.e("ysdk get onYsdkLoginKickOut ");
                    PlatformLog.e("ysdk 回调游戏logoutsuccess 登出游戏");
                    PlatformCallbackHandle.callBackLogout(Result.SUCCESS);
                }

                @Override
                public void onYsdkLoginUiClose(@NonNull UserLoginRet userLoginRet) {
                    PlatformLog.e("ysdk get onYsdkLoginUiClose ");
                    try {
                        if (TextUtils.isEmpty(userLoginRet.open_id)) {
                            PlatformCallbackHandle.callBackLogin(Result.FAILED, new Bundle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAntiAddictionLoginLimit(AntiAddictRet antiAddictRet) {
                    PlatformLog.e("ysdk get onAntiAddictionLoginLimit ");
                }

                @Override
                public void onAntiAddictionTimeLimit(AntiAddictRet antiAddictRet) {
                    PlatformLog.e("ysdk get onAntiAddictionTimeLimit  ");
                }
            });

        }
    }


    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        // mGameInfo is stored before anything else, because setQQVIP and every payment callback
        // read the role, server and game uid from it.
        this.mGameInfo = gameInfo;
        int ret = this.getServerId();
        if (ret == 0) {
            // Only a platform-1 login gets VIP data; any other platform clears the flag that
            // doSetExtData("IsQQUser") returns.
            if (platform == 1) {
                setQQVIP();
            } else {
                InstanceCore.setIsQQVIP(false);
            }
            // 游戏开始，开始防沉迷计时
            YSDKApi.setAntiAddictGameStart();
        }
    }

    /**
     * Sets the VIP flag before checking the role, so the flag is true even when no QqVipInfo is
     * stored. The info combines openId and qq_accessToken from the QQ login with the role id and
     * server id from gameStarted.
     */
    private void setQQVIP() {

        //设置角色
        InstanceCore.setIsQQVIP(true);
        // 判断角色是否存在
        if (TextUtils.isEmpty(mGameInfo.getRoleId()) || TextUtils.isEmpty(mGameInfo.getServerId())) {
            PlatformLog.d("getRoleId or  getServerId is empty ,no set QQVIP");
        } else {
            m_qqVipInfo = new QqVipInfo(openId, qq_accessToken, mGameInfo.getRoleId(), mGameInfo.getServerId());
            InstanceCore.setQqVipInfo(m_qqVipInfo);
        }
    }


    /**
     * Starts a payment. The balance-query progress dialog is shown, the goods price is rounded to
     * two places, so 6.666 becomes 6.67, and the server is asked for the balance. While that dialog
     * is showing, a new call returns at once and leaves the running call's order and goods, so only
     * one balance query runs at a time.
     */
    @Override
    public void pay(Activity activity, String orderId, GoodsItem goodsItem) {

        // An existing dialog that is hidden is shown again, while a visible one means a query is
        // still running, so the call returns without touching the stored order.
        if (myProgressDialog != null) {
            if (myProgressDialog.isShowing()) {
                return;
            } else {
                myProgressDialog.show();
            }
        } else {
            myProgressDialog = new ProgressDialog(mContext);
            myProgressDialog.setTitle("余额查询中.....");
            myProgressDialog.setMessage("查询中，请稍等.......");
            myProgressDialog.setCanceledOnTouchOutside(false);
            myProgressDialog.show();
        }
        // These fields hold the payment state that the asynchronous balance query and recharge
        // callbacks read later, so they must be set before doyybbenfit starts.
        this.morderID = orderId;
        this.mgoodsItem = goodsItem;
        BigDecimal mData = new BigDecimal(this.mgoodsItem.getGoodsPrice()).setScale(2, BigDecimal.ROUND_HALF_UP);
        this.YYB_PAY_TOTAL = mData.doubleValue();

        // Control continues asynchronously: the balance response calls dopaydialog, which leads to
        // recharge or a direct server notify.
        doyybbenfit();

    }

    /**
     * Example: total 30.00 and balance 12.50 give 17.50 to pay, a confirm dialog is shown, and
     * confirming recharges. Total 6.00 and balance 10.00 give -4.00, which is clamped to 0, so
     * confirming only notifies the server. A balance of 0 skips the dialog and recharges directly.
     */
    private void dopaydialog() {
        //真实支付金额
        this.YYB_PAY_AMOUNT = new BigDecimal(this.YYB_PAY_TOTAL - this.YYB_BENFIT).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        if (this.YYB_BENFIT > 0) {
            if (this.YYB_PAY_TOTAL < this.YYB_BENFIT) {
                this.YYB_PAY_AMOUNT = 0.0D;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The user sees the balance, the order total and the remaining amount, so they can
            // agree before the balance is spent.
            builder.setMessage("账号内已有金额为 : " + this.YYB_BENFIT + " 元,本次充值金额为 :" + this.YYB_PAY_TOTAL + " 元,还需充值" + this.YYB_PAY_AMOUNT + " 元");
            builder.setTitle("请确认本次充值金额");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // A positive remainder needs a recharge; otherwise the balance covers the
                    // order and the server is simply told to settle it.
                    if (YYB_PAY_AMOUNT > 0) {
                        doysdkpay();
                    } else {
                        donofityorder();

                    }
                }
            });
            // Cancelling only closes the dialog; the game gets no pay callback for this order.
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Not cancelable, so the dialog can only be left through the confirm or cancel button.
            builder.setCancelable(false);
            builder.create().show();
        } else if (this.YYB_BENFIT == 0) {
            doysdkpay();

        }
    }

    private void doysdkpay() {
        // Example with a rate of 10: 17.55 becomes 175.50 after rounding and 175 after intValue,
        // which drops the fraction; that count is what recharge receives.
        BigDecimal mData = new BigDecimal(this.YYB_PAY_AMOUNT * ysdk_pay_rate).setScale(2, BigDecimal.ROUND_HALF_UP);
        int goodsNum = mData.intValue();
        boolean isCanChange;
        isCanChange = false;
        // The zone is sent as text ("1"), the amount cannot be changed by the user, and the order
        // id travels with the request so it can be matched later.
        YSDKApi.recharge(Integer.toString(this.YYB_SERVERID), Integer.toString(goodsNum), isCanChange, null, this.morderID, new PayListener() {
            @Override
            public void OnPayNotify(PayRet ret) {

                // The game and server are told of success only when both ret and payState are 0;
                // every other outcome leaves without a callback.
                if (ret.ret == 0) {
                    // 支付成功
                    switch (ret.payState) {
                        case 0: {
                            PlatformCallbackHandle.callBackPay(Result.SUCCESS,
                                    mGameInfo.getGameUid(), morderID, mgoodsItem);
                            // The server is notified only after the game callback, so the game
                            // hears of the payment even if the notify request fails later.
                            donofityorder();
                        }
                        break;
                        default:
                            break;
                    }
                } else {
                    switch (ret.flag) {
                        default:
                            break;
                    }
                }
            }
        });
    }

    private void doyybbenfit() {
        UserLoginRet request = new UserLoginRet();
        // getLoginRecord fills the passed object; a non-zero flag means there is no usable login,
        // so the dialog is closed and no pay callback is sent.
        YSDKApi.getLoginRecord(request);
        if (request.flag != 0) {
            PlatformLog.e("ysdk 登录态获取失败,支付失败");
            this.safetydissprodialog();
        } else {
            JSONObject data = new JSONObject();
            int platfrom_mode = 0;
            try {
                data.put("pdOrderId", this.morderID);
                data.put("userID", this.mGameInfo.getGameUid());
                data.put("openID", request.open_id);
                // The return value of another getLoginRecord call picks the key: 1 sends the pay
                // token with accountType 0, and 2 sends the access token with accountType 1. Any
                // other value leaves openKey out and sends accountType 0.
                if (YSDKApi.getLoginRecord(request) == 1) {
                    data.put("openKey", request.getPayToken());
                    platfrom_mode = 0;
                } else if (YSDKApi.getLoginRecord(request) == 2) {
                    data.put("openKey", request.getAccessToken());
                    platfrom_mode = 1;
                }


                data.put("accountType", platfrom_mode);
                data.put("pf", request.pf);
                data.put("pfkey", request.pf_key);
                data.put("zoneid", this.YYB_SERVERID);

            } catch (Exception e) {
                e.printStackTrace();
                this.safetydissprodialog();
                Log.e(TAG, "data json compile error");
            }

            // The response is decoded by DesUtil.getPdxvReceiveString and then parsed. A code
            // equal to GETBENFIT_SUCCESS stores the rounded balance (8.127 becomes 8.13) and
            // continues to dopaydialog; any other code reports a failed payment.
            NetworkPlatform.getInstance().requestYYBBenfit(data, new OnNetworkCallBack() {
                @Override
                public void onHandlerResult(Object[] params, HandleStatus handleStatus, Object resultStr) {
                    try {

                        JSONObject jsonObject = new JSONObject(DesUtil.getPdxvReceiveString(resultStr.toString()));
                        int ret = jsonObject.getInt("code");
                        if (ret == Contants.GETBENFIT_SUCCESS) {
                            double balancetmp = jsonObject.getJSONObject("data").getDouble("balance");
                            BigDecimal mData = new BigDecimal(balancetmp).setScale(2, BigDecimal.ROUND_HALF_UP);
                            YYB_BENFIT = mData.doubleValue();
                            dopaydialog();
                        } else {
                            PlatformLog.e(jsonObject.getString("message"));
                            PlatformCallbackHandle.callBackPay(Result.FAILED,
                                    mGameInfo.getGameUid(), morderID, mgoodsItem);
                        }
                    } catch (Exception e) {
                        safetydissprodialog();
                        PlatformCallbackHandle.callBackPay(Result.FAILED,
                                mGameInfo.getGameUid(), morderID, mgoodsItem);
                        PlatformLog.e(e);
                    }
                }

                @Override
                public void onHandlerError(Object[] params, HandleStatus handleStatus, Object errorResult, HandleError handleError) {
                    PlatformCallbackHandle.callBackPay(Result.FAILED,
                            mGameInfo.getGameUid(), morderID, mgoodsItem);
                }

                @Override
                public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {
                    // The progress dialog is closed here, so it closes once the request finishes,
                    // whether the result was success or failure.
                    safetydissprodialog();
                }
            });

        }
    }

    /**
     * Tells the server about the order after a successful recharge, or when the balance alone
     * covers it. The login record supplies the same identity fields the balance query sent, but
     * here zoneid is sent as a string.
     */
    private void donofityorder() {
        JSONObject data = new JSONObject();
        UserLoginRet request = new UserLoginRet();
        YSDKApi.getLoginRecord(request);
        int platfrom_mode = 0;
        String openakey = "";
        try {
            data.put("pdOrderId", this.morderID);
            data.put("userID", this.mGameInfo.getGameUid());
            // accountType 0 sends the pay token and accountType 1 sends the access token; when
            // neither branch matches, openKey is sent as an empty string with accountType 0.
            if (request.platform == 1) {
                platfrom_mode = 0;
                openakey = request.getPayToken();
            } else if (platform == 2) {
                platfrom_mode = 1;
                openakey = request.getAccessToken();
            }
            data.put("accountType", platfrom_mode);
            data.put("openID", request.open_id);
            data.put("openKey", openakey);
            data.put("pf", request.pf);
            data.put("pfkey", request.pf_key);
            data.put("zoneid", Integer.toString(this.YYB_SERVERID));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "data json compile error");
        }


        // The result is only logged: a decoded reply of exactly "1" counts as success, and no
        // callback reaches the game either way.
        NetworkPlatform.getInstance().requestNotify(data, 0, new OnNetworkCallBack() {
            @Override
            public void onHandlerResult(Object[] params, HandleStatus handleStatus, Object resultStr) {
                String result_tmp = DesUtil.getPdxvReceiveString(resultStr.toString());
                if (result_tmp.equals("1")) {
                    Log.d(TAG, "server pay success");
                } else {
                    Log.d(TAG, "server pay failed");
                }
            }

            @Override
            public void onHandlerError(Object[] params, HandleStatus handleStatus, Object errorResult, HandleError handleError) {
                Log.d(TAG, "server pay failed");
            }

            @Override
            public void onHandlerFinish(Object[] params, HandleStatus handleStatus) {

            }
        });

    }

    /**
     * Encodes the bitmap as PNG, where the quality value 100 has no effect, and recycles it first
     * when asked. Closing a ByteArrayOutputStream does nothing, so the catch is a formality.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void wx_imgage_share() {
        // The image is read from a fixed path on external storage; if it cannot be decoded,
        // nothing is sent.
        final String Path = "/sdcard/app_icon.png";
        File file = new File(Path);
        if (! file.exists()) {
        }
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(Path);

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = "titel";
        msg.description = "hahahahahahhaasdashdakljsdhasd ";
        msg.mediaObject = imgObj;


        // BitmapFactory.decodeFile returns null when the file is missing or unreadable, which is
        // why this check comes before any scaling.
        Bitmap bmp = BitmapFactory.decodeFile(Path);
        if (bmp == null) {
            // No image to share at Path.
            return;
        }

        // The WeChat message carries a 60x60 thumbnail as PNG bytes, while the full image is
        // passed by path through WXImageObject.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 60, 60, true);
        bmp.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);


        msg.mediaObject.checkArgs();
        msg.mediaObject.serialize(new Bundle());

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        thumbBmp.recycle();
        // Sends to a chat session; a false result from sendReq only leads to local checkArgs and
        // toBundle calls, and nothing is reported.
        if (! api.sendReq(req)) {
            req.checkArgs();
            req.toBundle(new Bundle());
        }
    }


    @Override
    public boolean payHistory(Activity activity) {
        return false;
    }

    @Override
    public void logout(Activity activity) {
        // YSDK is logged out first, then the game is told the logout succeeded, whatever that call
        // did.
        YSDKApi.logout();
        PlatformCallbackHandle.callBackLogout(Result.SUCCESS);
    }

    /**
     * Does nothing if no payment has created the dialog yet, so any balance-query path can call
     * it.
     */
    private void safetydissprodialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
        }
    }

    @Override
    public void exit(Activity activity) {
        // Exit is confirmed at once, with no dialog and no YSDK call.
        PlatformCallbackHandle.callBackExit(Result.SUCCESS);
    }

    @Override
    public void switchUser(Activity activity) {
    }

    @Override
    public void userCenter(Activity activity) {

    }

    @Override
    public void serviceCenter(Activity activity) {

    }

    @Override
    public void zdcCenter(Activity activity) {

    }

    @Override
    public void floatWindow(Activity activity, boolean show, int x, int y) {
        // The show flag and the coordinates are ignored; every call sends the image share.
        wx_imgage_share();
    }

    @Override
    public void extCommonAPI(Activity activity, Bundle bundle) {

    }

    @Override
    public boolean apiAvailable(int apiType) {
        // Reports support for API types 0 and 10 to 14; every other type returns false.
        switch (apiType) {
            case 0:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onRestart(Activity activity) {
        // Passes the activity saved in init, not the one given, so YSDK always sees the main
        // activity.
        YSDKApi.onRestart(myActivty);
    }


    @Override
    public void resourceClear(Activity activity) {

    }


    @Override
    public String doSetExtData(Activity activity, String params, String type) {
        // A null type throws NullPointerException in a string switch. "YsdkForum" and
        // "YsdkVplayer" run the icon feature on the UI thread and return null; "IsQQUser" returns
        // "True" or "False" from the flag that gameStarted set; any other type returns null.
        switch (type) {
            case "YsdkForum": {
                Runnable bbs = new Runnable() {
                    @Override
                    public void run() {
                        ImmersiveIconApi.getInstance().performFeature("bbs");
                    }
                };
                myActivty.runOnUiThread(bbs);
            }
            break;
            case "YsdkVplayer": {
                Runnable vplayer = new Runnable() {
                    @Override
                    public void run() {
                        ImmersiveIconApi.getInstance().performFeature("vplayer");
                    }
                };
                myActivty.runOnUiThread(vplayer);
            }
            break;
            case "IsQQUser":
                PlatformLog.d("IsQQUser checking...");
                boolean IsQQUser = InstanceCore.isQQVIP();
                PlatformLog.d("IsQQUser is :" + IsQQUser);
                return IsQQUser ? "True" : "False";

        }
        return null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // New intents are passed on so that YSDK can raise wake-up events through OnWakeupNotify.
        YSDKApi.handleIntent(intent);
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }


    /**
     * Adds a time-stamped line of text to crash reports and no extra binary data; the formatter is
     * created on each call, so no formatter is shared between threads.
     */
    private BuglyListener mBuglyListener = new BuglyListener() {
        @Override
        public String OnCrashExtMessageNotify() {
            Log.d(TAG, String.format(Locale.CHINA, "OnCrashExtMessageNotify called"));
            //此处是带入一些自定义的额外信息
            final Date nowTime = new Date();
            final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return "new Upload extra crashing message for bugly on " + time.format(nowTime);
        }

        @Override
        public byte[] OnCrashExtDataNotify() {
            return new byte[0];
        }
    };

    /**
     * Receives YSDK login results, including auto logins that were not started by login().
     */
    UserListener mUserListener = new UserListener() {
        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            Log.d(TAG, "called");
            Log.d(TAG, "ret.flag" + userLoginRet.flag);
            Bundle b = new Bundle();
            String errorMsg = "";
            switch (userLoginRet.flag) {
                case 0:
                    // A successful record is cached even when no login call is pending, so the
                    // first login() call can report it without showing the UI.
                    myUserLoginRet = userLoginRet;
                    openId = userLoginRet.open_id;
                    String token = "";
                    platform = userLoginRet.platform;
                    if (platform == 1) {
                        qq_accessToken = userLoginRet.getAccessToken();
                        token = "QQ," + userLoginRet.getAccessToken();
                    } else if (platform == 2) {
                        token = "WX," + userLoginRet.getAccessToken();
                    } else {
                        token = "";
                    }
                    b.putString("userip", mPlatformConfig.getIp());
                    b.putString("deviceid", mPlatformConfig.getDeviceId());
                    b.putString("token", token);
                    b.putString("oid", openId);
                    b.putString("isdebug", mPlatformConfig.getDebugMode() == 1 ? "1" : "0");
                    b.putString("channel_id", mPlatformConfig.getChannelId());
                    b.putString("opcode", "10001");
                    // Success reaches the game only while a login call is pending; an auto login
                    // that finishes earlier is delivered later through the cached record.
                    if (isLogin) {
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "6", "");
                        PlatformCallbackHandle.callBackLogin(Result.SUCCESS, b);
                        isLogin = false;
                    }
                    break;
                // Both of these flags are reported as a cancel; every other non-zero flag below is
                // reported as a failure.
                case 1001:
                case 2002:
                    errorMsg = "QQ登录取消";
                    // Failure and cancel callbacks are sent even when isLogin is false, so a
                    // failed auto login still reaches the game.
                    PlatformCallbackHandle.callBackLogin(Result.CANCEL, b);
                    break;
                case 1002:
                    errorMsg = "QQ登录失败";
                    PlatformLog.e(errorMsg);
                    PlatformCallbackHandle.callBackLogin(Result.FAILED, b);
                    break;
                case 1003:
                    errorMsg = "QQ登录异常，请重试";
                    PlatformLog.e(errorMsg);
                    PlatformCallbackHandle.callBackLogin(Result.FAILED, b);
                    break;
                case 1004:
                    errorMsg = "QQ尚未安装，请安装后再试";
                    showerrortoast(errorMsg);
                    PlatformCallbackHandle.callBackLogin(Result.FAILED, b);
                    break;
                case 1005:
                    errorMsg = "手机手Q版本太低，请升级后重试";
                    showerrortoast(errorMsg);
                    PlatformCallbackHandle.callBackLogin(Result.FAILED, b);
                    break;

                case 2000:
                    errorMsg = "微信尚未安装，请安装后再试";
                    showerrortoast(errorMsg);
                    PlatformCallbackHandle.callBackLogin(Result.FAILED, b);
                    break;
                case 2001:
                    errorMsg = "手机微信版本太低，请升级后重试";
                    showerrortoast(errorMsg);
                    PlatformCallbackHandle.callBackLogin(Result.FAILED, b);
                    break;

                case 2003:
                    errorMsg = "用户拒绝了授权，请重试";
                    showerrortoast(errorMsg);
                    PlatformCallbackHandle.callBackLogin(Result.FAILED, b);
                    break;
                case 2004:
                    PlatformCallbackHandle.callBackLogin(Result.FAILED, b);
                    break;

                case 3100:
                    errorMsg = "您尚未登录或者之前的登录已过期，请重试";
                    PlatformLog.e(errorMsg);
                    PlatformCallbackHandle.callBackLogin(Result.FAILED, b);
                    break;

                case 3101:
                    errorMsg = "您的账号没有进行实名认证，请实名认证后重试";
                    showerrortoast(errorMsg);
                    PlatformCallbackHandle.callBackLogin(Result.FAILED, b);
                    break;

                case 3103:
                    PlatformCallbackHandle.callBackLogin(Result.FAILED, b);
                    break;

                // Unlisted flags also fail, so every non-zero flag sends exactly one callback.
                default:
                    PlatformCallbackHandle.callBackLogin(Result.FAILED, b);
                    break;
            }

        }

        // Shows the toast on the UI thread because YSDK callbacks may arrive on another thread;
        // with no activity, neither the toast nor the log line appears.
        private void showerrortoast(final String title) {
            if (myActivty != null) {
                myActivty.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(mContext, title, Toast.LENGTH_LONG).show();
                    }
                });
                PlatformLog.e(title);
            }

        }

        @Override
        public void OnWakeupNotify(WakeupRet wakeupRet) {
            Log.d(TAG, "called");
            Log.d(TAG, "flag:" + wakeupRet.flag);
            Log.d(TAG, "msg:" + wakeupRet.msg);
            Log.d(TAG, "platform:" + wakeupRet.platform);
            // Only the platform is updated; a wake-up never starts a login and never calls back to
            // the game, and every flag other than 3302 only logs.
            platform = wakeupRet.platform;
            if (3302 != wakeupRet.flag) {
                if (3303 == wakeupRet.flag) {
                    Log.d(TAG, "diff account");
                } else if (3301 == wakeupRet.flag) {
                    Log.d(TAG, "need login");
                } else {
                    Log.d(TAG, "logout");
                }
            }
        }

        @Override
        public void OnRelationNotify(UserRelationRet relationRet) {
            String noticeMsg = "";
            noticeMsg += "flag:" + relationRet.flag + "\n";
            noticeMsg += "msg:" + relationRet.msg + "\n";
            noticeMsg += "platform:" + relationRet.platform + "\n";
            // Only the first person in the list is logged; an empty or null list logs a fixed
            // note.
            if (null != relationRet.persons && relationRet.persons.size() > 0) {
                final PersonInfo personInfo = relationRet.persons.firstElement();
                final String nickNameSt = "nick_name: " + personInfo.nickName + "\n";
                final String openIdSt = "open_id: " + personInfo.openId + "\n";
                final String userIdSt = "userId: " + personInfo.userId + "\n";
                final String genderSt = "gender: " + personInfo.gender + "\n";
                final String pictureSmallSt = "picture_small: " + personInfo.pictureSmall + "\n";
                final String pictureMiddleSt = "picture_middle: " + personInfo.pictureMiddle + "\n";
                final String pictureLargeSt = "picture_large: " + personInfo.pictureLarge + "\n";
                final String proviceSt = "provice: " + personInfo.province + "\n";
                final String citySt = "city: " + personInfo.city + "\n";
                final String countrySt = "country: " + personInfo.country + "\n";
                noticeMsg += "UserInfoResponse json: \n" + nickNameSt + openIdSt + userIdSt + genderSt + pictureSmallSt + pictureMiddleSt + pictureLargeSt + proviceSt
                        + citySt + countrySt;
            } else
                noticeMsg += "relationRet.persons is bad";
            PlatformLog.d("OnRelationNotify" + noticeMsg);
        }
    };

    /**
     * Turns a label picked in a dialog into a direct YSDK login for QQ or WeChat; any other label
     * does nothing.
     */
    private DialogCallBackListener myDialogCallBacklistener = new DialogCallBackListener() {
        @Override
        public void getDialogMessage(String info) {
            switch (info) {
                case "qq平台登录":
                    YSDKApi.login(ePlatform.QQ);
                    break;
                case "微信平台登录":
                    YSDKApi.login(ePlatform.WX);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Limit notices are handed to executeInstruction only when ret is 0; any other ret is dropped
     * without a log.
     */
    AntiAddictListener mAntiAddictListener = new AntiAddictListener() {

        @Override
        public void onLoginLimitNotify(AntiAddictRet antiAddictRet) {
            if (antiAddictRet.ret == 0) {
                executeInstruction(antiAddictRet);
            }
        }

        @Override
        public void onTimeLimitNotify(AntiAddictRet antiAddictRet) {
            if (antiAddictRet.ret == 0) {
                executeInstruction(antiAddictRet);
            }
        }
    };

    /**
     * 执行防沉迷返回的指令
     * 1.提示框，确认后继续游戏
     * 2.提示框，确认后登出并退出游戏
     * 3.显示网页，modal 为 1 时关闭网页后登出
     */
    public void executeInstruction(final AntiAddictRet antiAddictRet) {
        // Copied into a final local so the close-button listener of the type 3 popup can read it
        // after this method returns.
        final int modal = antiAddictRet.modal;
        Log.d(TAG, String.format(Locale.CHINA, "executeInstruction modal:" + modal + ";type:" + antiAddictRet.type));
        switch (antiAddictRet.type) {
            case 1: {
                // 文本提示
                if (mAntiAddictExecuteState) {
                    return;
                }
                // The flag is set before the dialog appears, so a second notice that arrives while
                // it is on screen is ignored.
                changeExecuteState(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(myActivty);
                builder.setTitle(antiAddictRet.title);
                builder.setMessage(antiAddictRet.content);
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        changeExecuteState(false);
                    }
                });
                builder.setCancelable(false);
                builder.show();
                //上报防沉迷脚本弹框执行时间
                YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
            }
            break;
            case 2: {
                // Alert提示
                if (mAntiAddictExecuteState) {
                    return;
                }
                changeExecuteState(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(myActivty);
                builder.setTitle(antiAddictRet.title);
                builder.setMessage(antiAddictRet.content);
                // Confirming logs out of YSDK, finishes the activity and ends the process with
                // System.exit, so the game gets no logout callback from this path.
                builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //强制下线
                        YSDKApi.logout();

                        dialog.dismiss();
                        myActivty.finish();
                        System.exit(0);
                        changeExecuteState(false);
                    }
                });
                // Not cancelable, so the back key cannot hide the notice and let play go on.
                builder.setCancelable(false);
                builder.show();
                YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
            }
            break;

            case 3:
                // 弹出游戏自定义网页
                if (mAntiAddictExecuteState) {
                    return;
                }
                changeExecuteState(true);
                // The layout and view ids are looked up by name at run time, so the resources
                // "pop_window_web_layout", "pop_window_webview" and "pop_window_close" must exist
                // in the app package.
                View popwindowView = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayout("pop_window_web_layout"), null);
                WebView webView = popwindowView.findViewById(mContext.getResources().getIdentifier("pop_window_webview", "id", mContext.getPackageName()));
                Button closeButton = popwindowView.findViewById(mContext.getResources().getIdentifier("pop_window_close", "id", mContext.getPackageName()));

                WebSettings settings = webView.getSettings();
                // JavaScript is turned on, and a plain WebViewClient keeps link navigation inside
                // this WebView.
                settings.setJavaScriptEnabled(true);
                webView.setWebViewClient(new WebViewClient());
                webView.loadUrl(antiAddictRet.url);
                // The popup has a fixed size of 1000 by 1000 pixels and does not close on outside
                // touches, so only the close button ends it.
                final PopupWindow popupWindow = new PopupWindow(popwindowView, 1000, 1000);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(false);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());

                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // modal 为 1 时强制下线
                        if (modal == 1) {
                            // Goes through this class's logout, so the game gets the logout
                            // callback before the popup closes.
                            logout(myActivty);
                        }
                        popupWindow.dismiss();
                        changeExecuteState(false);
                    }
                });
                // The popup is centred in the window of the inflated view; an instruction type
                // other than 1, 2 or 3 shows nothing and reports nothing.
                popupWindow.showAtLocation(popwindowView, Gravity.CENTER, 0, 0);
                //上报防沉迷脚本弹框执行时间
                YSDKApi.reportAntiAddictExecute(antiAddictRet, System.currentTimeMillis());
                break;
        }
    }

    /**
     * The only writer of mAntiAddictExecuteState; each dialog or popup button clears it so the
     * next instruction can be shown.
     */
    private void changeExecuteState(boolean state) {
        mAntiAddictExecuteState = state;
    }


}
