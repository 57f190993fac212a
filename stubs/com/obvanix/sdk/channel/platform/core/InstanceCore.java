package com.obvanix.sdk.channel.platform.core;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.QqVipInfo;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.platform.impl.ChannelAccessImpl;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): the platform's shared state (config, the running game's info, the QQ VIP flag and info)
 * and its start, which loads the channel plug-in and initialises it.
 */
public final class InstanceCore {
    private static PlatformConfig config;
    private static ChannelGameInfo gameInfo;
    private static QqVipInfo qqVipInfo;
    private static boolean qqVip;

    private InstanceCore() {
    }

    /**
     * Keeps the config, starts the platform's services and hands the plug-in its init call.
     */
    public static ChannelAccessible start(Activity activity, PlatformConfig platformConfig) {
        config = platformConfig;
        MBIServiceManager.init(activity);
        ChannelAccessible channel = new ChannelAccessImpl();
        channel.init(activity, platformConfig);
        return channel;
    }

    public static PlatformConfig getConfig() {
        return config;
    }

    public static ChannelGameInfo getGameInfo() {
        return gameInfo;
    }

    public static void setGameInfo(ChannelGameInfo info) {
        gameInfo = info;
    }

    public static QqVipInfo getQqVipInfo() {
        return qqVipInfo;
    }

    public static void setQqVipInfo(QqVipInfo info) {
        qqVipInfo = info;
    }

    public static boolean isQQVIP() {
        return qqVip;
    }

    public static void setIsQQVIP(boolean isQQVip) {
        qqVip = isQQVip;
    }
}
