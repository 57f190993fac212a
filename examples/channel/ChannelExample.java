/*
 * Runs the channel plug-in through one scripted session on a Robolectric activity, as a game
 * platform would. The listener and channel parameters are set before InstanceCore.start, and an
 * account is preset on YSDKApi before each login, so every callback comes out through the listener
 * as a printed line. The session covers start and login, game info, two payments, anti-addiction
 * instructions, login variants, extras, logout and exit. Between steps the helpers drain the main
 * looper and press dialog buttons, and Robolectric shadows are read for the pages, dialogs and
 * popups that were shown.
 */
package channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.InstanceCore;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.network.NetworkPlatform;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;
import com.obvanix.sdk.platform.impl.QQVIPWebActivity;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TreeSet;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game platform's part: it starts the channel plug-in, passes on the game's calls, and prints
 * each callback the plug-in delivers.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelExample {

    /**
     * One ordered session: later steps use the channel returned by start and the game info set
     * before gameStarted, so the steps cannot be reordered freely.
     */
    @Test
    public void run() {
        // setup() drives the activity to the resumed state, so dialogs, popups and started
        // activities have a live host.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // text() sorts the bundle's keys, so each printed callback lists its data in a stable
        // order.
        PlatformCallbackHandle.setListener((name, result, data) -> System.out.println("callback " + name + " " + result + " " + text(data)));
        PlatformConfig.setChannelParam("ysdk_rate", "10");
        PlatformConfig.setChannelParam("wx_key", "wx-example");
        PlatformConfig config = new PlatformConfig("example-app-key", "channel-7", "device-1", "127.0.0.1", 0, "android");

        System.out.println("-- init, with a remembered QQ account that logs in by itself");
        // The account is set before start, so the login inside start and the login call below both
        // find it already present.
        YSDKApi.setAccount(new UserLoginRet(1, "qq-open-id", "qq-access", "qq-pay", "pf", "pf-key"));
        // The cast holds only while start returns a ChannelAccessImpl; any other type would throw
        // ClassCastException here.
        ChannelAccessImpl channel = (ChannelAccessImpl) InstanceCore.start(game, config);
        channel.login(game, false);

        System.out.println("-- gameStarted, IsQQUser, QQ VIP page");
        ChannelGameInfo info = new ChannelGameInfo("uid-1", "Example Game", "role-9", "30", "s1", "Server One", "Party", "2", "100");
        InstanceCore.setGameInfo(info);
        channel.gameStarted(game, info);
        System.out.println("IsQQUser = " + channel.doSetExtData(game, "", "IsQQUser"));
        channel.doQQVIP(game);
        // The shadow records the intent that doQQVIP fired, and that intent is rebuilt as a real
        // QQVIPWebActivity so the URL its WebView loaded can be read.
        Intent page = shadowOf(game).getNextStartedActivity();
        QQVIPWebActivity vip = Robolectric.buildActivity(QQVIPWebActivity.class, page).setup().get();
        // getIdentifier resolves the id by name at run time and returns 0 when no such id exists,
        // in which case findViewById gives null.
        WebView web = vip.findViewById(vip.getResources().getIdentifier("pd_question_webView", "id", vip.getPackageName()));
        System.out.println("QQ VIP URL = " + shadowOf(web).getLastLoadedUrl());

        System.out.println("-- pay 30.00 with a balance of 50.00: confirmed, order notified");
        // A balance of 50.00 covers the 30.00 price, so this payment goes straight to the
        // confirmation dialog.
        NetworkPlatform.getInstance().setBalance("uid-1", 50.0);
        channel.pay(game, "order-1", new GoodsItem("gems", "Gems", 30.0));
        // Drains the main looper so the dialog posted by pay exists before confirmLatestDialog
        // looks for it.
        idle();
        confirmLatestDialog();
        System.out.println("notified orders = " + NetworkPlatform.getInstance().getNotifiedOrders());

        System.out.println("-- pay 30.00 with a balance of 12.50: 17.50 to recharge, which answers unpaid");
        // With 12.50 on hand the payment is short by 30.00 − 12.50 = 17.50, the amount the dialog
        // message names.
        NetworkPlatform.getInstance().setBalance("uid-1", 12.5);
        channel.pay(game, "order-2", new GoodsItem("gems", "Gems", 30.0));
        idle();
        System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirmLatestDialog();
        System.out.println("notified orders = " + NetworkPlatform.getInstance().getNotifiedOrders());

        System.out.println("-- anti-addiction instructions 1, 3 (page, modal: logs out on close), 2");
        // Instruction 1 is passed straight to the channel, while 3 and 2 below go in through
        // YSDKApi.
        channel.executeInstruction(instruction(1, 0, null));
        confirmLatestDialog();
        YSDKApi.sendAntiAddictInstruction(instruction(3, 1, "https://example.org/rest"));
        idle();
        PopupWindow popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        System.out.println("popup showing = " + popup.isShowing() + ", page = "
                + shadowOf((WebView) popup.getContentView().findViewById(game.getResources().getIdentifier("pop_window_webview", "id", game.getPackageName()))).getLastLoadedUrl());
        // Closing this modal page logs the user out, as the section header states.
        popup.getContentView().findViewById(game.getResources().getIdentifier("pop_window_close", "id", game.getPackageName())).performClick();
        YSDKApi.sendAntiAddictInstruction(instruction(2, 0, null));
        // The dialog is only printed and never confirmed, because its button would end the game.
        System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() + " (its button ends the game)");

        System.out.println("-- logins: cancel, failure, WeChat account");
        // The one-argument result stands for a cancelled login; a null account on the next call
        // makes the login fail.
        YSDKApi.setAccount(new UserLoginRet(1001));
        channel.login(game, false);
        YSDKApi.setAccount(null);
        channel.login(game, false);
        YSDKApi.setAccount(new UserLoginRet(2, "wx-open-id", "wx-access", "wx-pay", "pf", "pf-key"));
        channel.login(game, false);

        System.out.println("-- share, features, forwards");
        channel.floatWindow(game, true, 0, 0);
        channel.doSetExtData(game, "", "YsdkForum");
        channel.doSetExtData(game, "", "YsdkVplayer");
        Bitmap screen = YSDKApi.captureScreen();
        System.out.println("screenshot " + screen.getWidth() + "x" + screen.getHeight());
        System.out.println("crash message: " + YSDKApi.crashExtMessage());
        WakeupRet wakeup = new WakeupRet();
        wakeup.flag = 3301;
        wakeup.platform = 2;
        YSDKApi.sendWakeup(wakeup);
        channel.onActivityResult(game, 1, Activity.RESULT_OK, null);
        channel.onNewIntent(new Intent());
        channel.onRestart(game);
        System.out.println("apiAvailable(10) = " + channel.apiAvailable(10) + ", payHistory = " + channel.payHistory(game));

        System.out.println("-- logout, exit");
        channel.logout(game);
        channel.exit(game);
    }

    /**
     * Title is fixed, and the content names the type, so each printed dialog message shows which
     * instruction produced it.
     */
    private static AntiAddictRet instruction(int type, int modal, String url) {
        AntiAddictRet ret = new AntiAddictRet();
        ret.type = type;
        ret.modal = modal;
        ret.title = "Play time";
        ret.content = "Instruction of type " + type;
        ret.url = url;
        return ret;
    }

    /**
     * Presses the positive button of the dialog shown last and then drains the looper so work
     * posted by the click runs; with no dialog shown this throws NullPointerException.
     */
    private static void confirmLatestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Only the main looper is drained; work queued on other loopers stays pending.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds "{a=1, b=2}" from the keys in sorted order; "length > 1" means something follows the
     * "{", so only later pairs get a separator, and an empty bundle gives "{}".
     */
    private static String text(Bundle data) {
        StringBuilder text = new StringBuilder("{");
        for (String key : new TreeSet<>(data.keySet())) {
            text.append(text.length() > 1 ? ", " : "").append(key).append('=').append(data.get(key));
        }
        return text.append('}').toString();
    }
}
