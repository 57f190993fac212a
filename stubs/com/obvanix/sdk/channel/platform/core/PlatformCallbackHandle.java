package com.obvanix.sdk.channel.platform.core;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.result.Result;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): hands each callback of the plug-in to the host's listener, with its name ("init", "login",
 * "logout", "pay", "exit"), result and data.
 */
public final class PlatformCallbackHandle {
    public interface Listener {
        void onCallback(String name, Result result, Bundle data);
    }

    private static volatile Listener listener;

    private PlatformCallbackHandle() {
    }

    public static void setListener(Listener host) {
        listener = host;
    }

    private static void deliver(String name, Result result, Bundle data) {
        Listener host = listener;
        if (host != null) {
            host.onCallback(name, result, data);
        }
    }

    public static void callBackInit(Result result) {
        deliver("init", result, new Bundle());
    }

    public static void callBackLogin(Result result, Bundle data) {
        deliver("login", result, data);
    }

    public static void callBackLogout(Result result) {
        deliver("logout", result, new Bundle());
    }

    public static void callBackExit(Result result) {
        deliver("exit", result, new Bundle());
    }

    public static void callBackPay(Result result, String gameUid, String orderId, GoodsItem goodsItem) {
        Bundle data = new Bundle();
        data.putString("gameUid", gameUid);
        data.putString("orderId", orderId);
        data.putString("goodsId", goodsItem.getGoodsId());
        data.putDouble("goodsPrice", goodsItem.getGoodsPrice());
        deliver("pay", result, data);
    }
}
