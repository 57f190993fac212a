/*
 * Exercises the channel plug-in created by InstanceCore.start, under Robolectric, while the test
 * sets the YSDK and platform state it needs directly: the remembered account, channel params, VIP
 * info and account balances. Every platform callback goes through PlatformCallbackHandle's
 * listener and is recorded as "name result key=value…" with the keys sorted, so tests compare
 * plain strings in the order the calls answered. setUp resets the static params, VIP info, login
 * and balance, and tearDown clears the remembered account. Dialogs, toasts, popups, started
 * activities, loaded URLs and logs are read back through Robolectric shadows, and the main looper
 * is idled wherever work is posted to the UI thread.
 */
package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The channel plug-in as the platform calls it, and the branches its calls rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelAccessImplTest {
    /**
     * As the login callbacks show, platform 1 answers with a token "QQ,<access>" and platform 2
     * with "WX,<access>"; the other fields fill oid and the VIP page's openid and openkey.
     */
    private static final UserLoginRet QQ = new UserLoginRet(1, "qq-id", "qq-access", "qq-pay", "pf", "pfk");
    private static final UserLoginRet WX = new UserLoginRet(2, "wx-id", "wx-access", "wx-pay", "pf", "pfk");
    /**
     * Collects the listener's formatted lines, starting with "init SUCCESS" from start, so index 1
     * is the first answer after init.
     */
    private final List<String> callbacks = new ArrayList<>();
    private Activity game;
    private ChannelAccessImpl channel;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Keys are sorted through a TreeSet so that each line is the same whatever the map's
        // iteration order.
        PlatformCallbackHandle.setListener((name, result, data) -> {
            StringBuilder text = new StringBuilder(name + " " + result);
            for (String key : new TreeSet<>(data.keySet())) {
                text.append(' ').append(key).append('=').append(data.get(key));
            }
            callbacks.add(text.toString());
        });
        // Channel params, VIP info and balances live in static state, so each test starts from
        // none to keep earlier tests from shaping rate, URL and WeChat behaviour.
        PlatformConfig.setChannelParam("ysdk_rate", null);
        PlatformConfig.setChannelParam("QQVip_Http_Url", null);
        PlatformConfig.setChannelParam("wx_key", null);
        InstanceCore.setQqVipInfo(null);
        InstanceCore.setIsQQVIP(false);
        YSDKApi.logout();
        NetworkPlatform.getInstance().setBalance("uid", 0);
    }

    @After
    public void tearDown() {
        YSDKApi.setAccount(null);
    }

    /**
     * The account is set before start because init reads it for its automatic login. debugMode is
     * passed into PlatformConfig and shows up as isdebug in the login callback.
     */
    private void start(UserLoginRet remembered, int debugMode) {
        YSDKApi.setAccount(remembered);
        channel = (ChannelAccessImpl) InstanceCore.start(game, new PlatformConfig("app-key-1", "ch", "dev", "127.0.0.1", debugMode, "android"));
    }

    /**
     * Stores the info in InstanceCore as well as passing it to gameStarted; the VIP URL test reads
     * its level "30", server "s1", party, vip level "2" and balance "100".
     */
    private ChannelGameInfo gameStarted(String roleId) {
        ChannelGameInfo info = new ChannelGameInfo("uid", "My Game", roleId, "30", "s1", "Server One", "Party", "2", "100");
        InstanceCore.setGameInfo(info);
        channel.gameStarted(game, info);
        return info;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The id is resolved by name at run time, from the page's own package resources.
     */
    private static WebView webViewOf(QQVIPWebActivity page) {
        return page.findViewById(page.getResources().getIdentifier("pd_question_webView", "id", page.getPackageName()));
    }

    private static void confirm() {
        // Presses the positive button of the newest dialog, then idles so that the work the click
        // posts has run before the test checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A substring match, so one call can check part of a longer log message.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The content carries the type so that a test can tell which instruction a dialog shows; the
     * url is what the popup's web view loads.
     */
    private static AntiAddictRet instruction(int ret, int type, int modal) {
        AntiAddictRet instruction = new AntiAddictRet();
        instruction.ret = ret;
        instruction.type = type;
        instruction.modal = modal;
        instruction.content = "type " + type;
        instruction.url = "https://example.org/limit";
        return instruction;
    }

    @Test
    public void initThenFirstLoginAnswersWithTheAutoLoginResult() {
        start(QQ, 1);
        // Cleared after start, so the first login answers with the result of init's automatic
        // login with QQ, and the next login has no account to use.
        YSDKApi.setAccount(null);
        channel.login(game, false);
        assertEquals("init SUCCESS", callbacks.get(0));
        assertEquals("login SUCCESS channel_id=ch deviceid=dev isdebug=1 oid=qq-id opcode=10001 token=QQ,qq-access userip=127.0.0.1",
                callbacks.get(1));
        // Later logins go through the login UI, which now has no account to answer with.
        channel.login(game, false);
        assertEquals("login FAILED", callbacks.get(2));
    }

    @Test
    public void loginThroughTheUiAndEveryFlag() {
        // Nothing is remembered, so the first login fails; after WX is set the next login succeeds
        // with a WX token.
        start(null, 0);
        channel.login(game, false);
        YSDKApi.setAccount(WX);
        channel.login(game, false);
        assertEquals("login FAILED", callbacks.get(1));
        assertTrue(callbacks.get(2).startsWith("login SUCCESS") && callbacks.get(2).contains("token=WX,wx-access"));
        int[] flags = {1001, 2002, 1002, 1004, 3103, 4242};
        // Each flag becomes a login result: 1001 and 2002 answer CANCEL, the other four FAILED,
        // and one of them also shows a toast, which needs the idle below.
        for (int flag : flags) {
            YSDKApi.setAccount(new UserLoginRet(flag));
            channel.login(game, false);
        }
        idle();
        assertEquals(List.of("login CANCEL", "login CANCEL", "login FAILED", "login FAILED", "login FAILED", "login FAILED"),
                callbacks.subList(3, 9));
        assertEquals("QQ尚未安装，请安装后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameStartedSetsTheQQFlagAndVipInfo() {
        start(QQ, 0);
        gameStarted("role-1");
        // doSetExtData answers "True" or "False" for IsQQUser. A QQ login with a role id also
        // fills the VIP info, taking its openkey from the access token.
        assertEquals("True", channel.doSetExtData(game, "", "IsQQUser"));
        assertEquals("qq-access", InstanceCore.getQqVipInfo().getOpenkey());
        assertEquals("role-1", InstanceCore.getQqVipInfo().getRoleid());

        InstanceCore.setQqVipInfo(null);
        // With an empty role id the QQ flag is still set, but no VIP info is created.
        gameStarted("");
        assertEquals("True", channel.doSetExtData(game, "", "IsQQUser"));
        assertNull(InstanceCore.getQqVipInfo());

        start(WX, 0);
        gameStarted("role-1");
        assertEquals("False", channel.doSetExtData(game, "", "IsQQUser"));
        // An unknown key answers null.
        assertNull(channel.doSetExtData(game, "", "Unknown"));
    }

    @Test
    public void doQQVIPOpensThePageWithTheUrlOnlyForQQ() {
        PlatformConfig.setChannelParam("QQVip_Http_Url", "https://test.example.org/vip");
        start(QQ, 1);
        gameStarted("role-1");
        channel.doQQVIP(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(QQVIPWebActivity.class.getName(), intent.getComponent().getClassName());
        QQVIPWebActivity page = Robolectric.buildActivity(QQVIPWebActivity.class, intent).setup().get();
        WebView web = webViewOf(page);
        // The query is built from the config, the login and the game info, in this order; the
        // space in "Server One" and in "My Game" appears as %2B.
        assertEquals("https://test.example.org/vip?action=qqvip&appkey=app-key-1&device=dev&channelId=ch&openid=qq-id"
                        + "&openkey=qq-access&roleid=role-1&rolelevel=30&partition=s1&servername=Server%2BOne"
                        + "&gamename=My%2BGame&balance=100&partyname=Party&viplevel=2&operationSystem=android",
                shadowOf(web).getLastLoadedUrl());

        start(WX, 0);
        channel.doQQVIP(game);
        // A WeChat login opens no page.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void qqVipPageSchemesAndClosingWithoutConfigOrNetwork() {
        start(QQ, 0);
        gameStarted("role-1");
        QQVIPWebActivity page = Robolectric.buildActivity(QQVIPWebActivity.class).setup().get();
        WebView web = webViewOf(page);
        // Without the QQVip_Http_Url param the page loads its built-in address with the same
        // action query.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://activity.vendor.example/activity/base/member.do?action=qqvip"));

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepay=1"));
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepay=1", pay.getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mqqapi://forward/url?u=1");
        assertEquals("mqqapi://forward/url?u=1", shadowOf(page).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/next");
        assertEquals("https://example.org/next", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Opened before the platform has its config: the page closes.
        ReflectionHelpers.setStaticField(InstanceCore.class, "config", null);
        // Without a config the page finishes during setup.
        assertTrue(Robolectric.buildActivity(QQVIPWebActivity.class).setup().get().isFinishing());

        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        // With every network disconnected the page also finishes during setup.
        assertTrue(Robolectric.buildActivity(QQVIPWebActivity.class).setup().get().isFinishing());
    }

    @Test
    public void qqVipPageClosesOnTheBridgeCancelAndCommitAndOnALoadError() {
        start(QQ, 0);
        gameStarted("role-1");
        QQVIPWebActivity[] pages = new QQVIPWebActivity[3];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = Robolectric.buildActivity(QQVIPWebActivity.class).setup().get();
            assertFalse(pages[i].isFinishing());
        }
        ((QQVIPWebActivity.JSNotify) shadowOf(webViewOf(pages[0])).getJavascriptInterface("pdActv")).cancel();
        ((QQVIPWebActivity.JSNotify) shadowOf(webViewOf(pages[1])).getJavascriptInterface("pdActv")).commit();
        WebView failing = webViewOf(pages[2]);
        shadowOf(failing).getWebViewClient().onReceivedError(failing, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", "https://example.org/vip");
        for (QQVIPWebActivity page : pages) {
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void payWithABalanceThatCoversThePriceNotifiesTheOrder() {
        start(QQ, 0);
        gameStarted("role-1");
        // A balance of 50 covers the price of 30, so the dialog asks for 0.0 more, and confirming
        // notifies order-1 without any recharge or pay callback.
        NetworkPlatform.getInstance().setBalance("uid", 50.0);
        channel.pay(game, "order-1", new GoodsItem("gems", "Gems", 30.0));
        // A second call while the balance query runs is turned away and changes nothing.
        channel.pay(game, "order-9", new GoodsItem("gems", "Gems", 45.0));
        idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("本次充值金额为 :30.0 元,还需充值0.0 元"));
        confirm();
        assertTrue(NetworkPlatform.getInstance().getNotifiedOrders().contains("order-1"));
        assertFalse(NetworkPlatform.getInstance().getNotifiedOrders().contains("order-9"));
        assertFalse(logged("YSDK", "recharge"));
        assertEquals(List.of("init SUCCESS"), callbacks);
    }

    @Test
    public void payShortOfBalanceRechargesTheRestAtTheRateAndStaysUnpaid() {
        // At rate 100, a balance of 12.5 leaves 30 - 12.5 = 17.5 to pay, and confirming recharges
        // 17.5 * 100 = 1750 in zone 1 while the order stays unnotified.
        PlatformConfig.setChannelParam("ysdk_rate", "100");
        start(QQ, 0);
        gameStarted("role-1");
        NetworkPlatform.getInstance().setBalance("uid", 12.5);
        channel.pay(game, "order-2", new GoodsItem("gems", "Gems", 30.0));
        idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("还需充值17.5 元"));
        confirm();
        assertTrue(logged("YSDK", "recharge zone 1 value 1750 for order-2: not paid"));

        // No balance: no dialog, the price is rounded to two places and the recharge drops the fraction.
        PlatformConfig.setChannelParam("ysdk_rate", null);
        start(QQ, 0);
        gameStarted("role-1");
        NetworkPlatform.getInstance().setBalance("uid", 0);
        // 6.666 becomes 6.67, and the logged value 66 is 6.67 * 10 with the fraction dropped.
        channel.pay(game, "order-3", new GoodsItem("gems", "Gems", 6.666));
        idle();
        assertTrue(logged("YSDK", "value 66 for order-3"));
        assertFalse(NetworkPlatform.getInstance().getNotifiedOrders().contains("order-2"));
        // No pay callback is sent in either case, paid or not.
        assertFalse(callbacks.toString().contains("pay"));
    }

    @Test
    public void payFailsForAnAccountTheServerDoesNotKnowAndStopsWithoutLogin() {
        start(QQ, 0);
        gameStarted("role-1");
        // The stored game info is cleared, so the pay call uses the stranger's uid, which the
        // server rejects with a pay FAILED callback listing the order fields.
        InstanceCore.setGameInfo(null);
        ChannelGameInfo stranger = new ChannelGameInfo("nobody", "G", "r", "1", "s", "S", "P", "0", "0");
        channel.gameStarted(game, stranger);
        channel.pay(game, "order-4", new GoodsItem("gems", "Gems", 1.0));
        idle();
        assertEquals("pay FAILED gameUid=nobody goodsId=gems goodsPrice=1.0 orderId=order-4", callbacks.get(1));

        // After logout the pay call adds no callback.
        YSDKApi.logout();
        channel.pay(game, "order-5", new GoodsItem("gems", "Gems", 1.0));
        idle();
        assertEquals(2, callbacks.size());
    }

    @Test
    public void logoutExitAndAvailability() {
        start(QQ, 0);
        // Logout and exit each answer SUCCESS, and after logout the login record reads 0.
        channel.logout(game);
        channel.exit(game);
        assertEquals(List.of("init SUCCESS", "logout SUCCESS", "exit SUCCESS"), callbacks);
        assertEquals(0, YSDKApi.getLoginRecord(new UserLoginRet()));
        // Only 0 and 14 report as available among those checked, and payHistory answers false.
        assertTrue(channel.apiAvailable(0) && channel.apiAvailable(14));
        assertFalse(channel.apiAvailable(1) || channel.apiAvailable(15) || channel.payHistory(game));
    }

    @Test
    public void forumAndVideoPlayerRunOnTheUiThread() {
        start(QQ, 0);
        // Forum and video player are posted to the UI thread, so their log lines appear only after
        // idle; YsdkForum answers null.
        assertNull(channel.doSetExtData(game, "", "YsdkForum"));
        channel.doSetExtData(game, "", "YsdkVplayer");
        idle();
        assertTrue(logged("YSDK", "performFeature bbs"));
        assertTrue(logged("YSDK", "performFeature vplayer"));
    }

    @Test
    public void antiAddictionInstructions() {
        start(QQ, 0);
        // Only ret 0 is carried out.
        YSDKApi.sendAntiAddictInstruction(instruction(1, 1, 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With ret 0 and modal 0 the instruction shows an alert dialog with its content.
        YSDKApi.sendAntiAddictInstruction(instruction(0, 1, 0));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("type 1", shadowOf(first).getMessage());
        // While it shows, nothing new is shown.
        YSDKApi.sendAntiAddictInstruction(instruction(0, 2, 0));
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(first.isShowing());
        // Confirming dismisses the first dialog, so later instructions can show again.
        confirm();

        // Modal 1 opens a popup whose web view loads the instruction's url; closing it hides the
        // popup and logs out, answering logout SUCCESS.
        YSDKApi.sendAntiAddictInstruction(instruction(0, 3, 1));
        PopupWindow popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        View page = popup.getContentView();
        WebView web = page.findViewById(game.getResources().getIdentifier("pop_window_webview", "id", game.getPackageName()));
        assertEquals("https://example.org/limit", shadowOf(web).getLastLoadedUrl());
        assertTrue(popup.isShowing());
        page.findViewById(game.getResources().getIdentifier("pop_window_close", "id", game.getPackageName())).performClick();
        assertFalse(popup.isShowing());
        assertEquals("logout SUCCESS", callbacks.get(callbacks.size() - 1));

        // With no dialog showing, a new type 2 instruction shows and is logged.
        YSDKApi.sendAntiAddictInstruction(instruction(0, 2, 0));
        assertEquals("type 2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(logged("YSDK", "anti-addiction instruction type 2 shown"));
    }

    @Test
    public void floatWindowSharesTheIconWithWeChatAndTheCapturerDrawsTheWindow() throws Exception {
        // WeChat installed, signed with the certificate that the OpenSDK checks before it sends.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // The OpenSDK's expected signature is read by reflection so that the installed package
        // passes its check.
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        shadowOf(game.getPackageManager()).installPackage(weChat);
        // With wx_key set, start broadcasts WeChat's register action with the app id.
        PlatformConfig.setChannelParam("wx_key", "wx-app");
        start(QQ, 0);
        assertTrue(shadowOf(game.getApplication()).getBroadcastIntents().stream().anyMatch(registration ->
                ConstantsAPI.ACTION_HANDLE_APP_REGISTER.equals(registration.getAction())
                        && "weixin://registerapp?appid=wx-app".equals(registration.getStringExtra(ConstantsAPI.CONTENT))));
        // The float window sends a session-scene message holding /sdcard/app_icon.png with a
        // non-empty thumbnail to WeChat's entry activity.
        channel.floatWindow(game, true, 0, 0);
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        assertEquals("weixin://sendreq?appid=wx-app", sent.getStringExtra(ConstantsAPI.CONTENT));
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("/sdcard/app_icon.png", ((WXImageObject) req.message.mediaObject).imagePath);
        assertTrue(req.message.thumbData.length > 0);

        // The captured bitmap has the same size as the game's decor view.
        Bitmap screen = YSDKApi.captureScreen();
        View decor = game.getWindow().getDecorView();
        assertEquals(decor.getWidth(), screen.getWidth());
        assertEquals(decor.getHeight(), screen.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void floatWindowWithoutTheIconFileSharesNothing() {
        // Native graphics mode is used here; with no icon file at that path, the float window
        // starts nothing.
        assertFalse(new File("/sdcard/app_icon.png").exists());
        start(QQ, 0);
        channel.floatWindow(game, true, 0, 0);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void forwardsAndListeners() {
        start(QQ, 0);
        // onActivityResult and onRestart are only logged; the result is logged as request code and
        // result code, where -1 is RESULT_OK.
        channel.onActivityResult(game, 7, Activity.RESULT_OK, null);
        channel.onRestart(null);
        assertTrue(logged("YSDK", "activity result 7/-1"));
        assertTrue(logged("YSDK", "restart"));
        // A new intent is handled like the launch intent: the remembered account logs in again.
        YSDKApi.logout();
        // A new intent is treated like launch: the remembered QQ account logs in again and the
        // login record becomes 1.
        channel.onNewIntent(new Intent());
        assertEquals(1, YSDKApi.getLoginRecord(new UserLoginRet()));

        assertTrue(YSDKApi.crashExtMessage().startsWith("new Upload extra crashing message for bugly on "));
        WakeupRet wakeup = new WakeupRet();
        // A wakeup on platform 2 makes the later game start answer IsQQUser "False".
        wakeup.platform = 2;
        YSDKApi.sendWakeup(wakeup);
        gameStarted("role-1");
        assertEquals("False", channel.doSetExtData(game, "", "IsQQUser"));

        UserRelationRet relation = new UserRelationRet();
        PersonInfo person = new PersonInfo();
        person.nickName = "Ann";
        relation.persons.add(person);
        // A relation result logs each person's nickname under the Platform tag.
        YSDKApi.sendRelation(relation);
        assertTrue(logged("Platform", "nick_name: Ann"));
    }
}
