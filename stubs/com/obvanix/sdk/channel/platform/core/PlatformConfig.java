package com.obvanix.sdk.channel.platform.core;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): the game's settings and the channel params (baseServerId, ysdk_rate, wx_key,
 * QQVip_Http_Url, ...) that the platform hands to the plug-in.
 */
public class PlatformConfig {
    private static final Map<String, String> CHANNEL_PARAMS = new HashMap<>();
    private final String appKey, channelId, deviceId, ip, phoneSystem;
    private final int debugMode;

    public PlatformConfig(String appKey, String channelId, String deviceId, String ip, int debugMode, String phoneSystem) {
        this.appKey = appKey;
        this.channelId = channelId;
        this.deviceId = deviceId;
        this.ip = ip;
        this.debugMode = debugMode;
        this.phoneSystem = phoneSystem;
    }

    /**
     * @return the param's value, or null when the channel does not set it.
     */
    public static String getChannelParam(String key) {
        synchronized (CHANNEL_PARAMS) {
            return CHANNEL_PARAMS.get(key);
        }
    }

    /**
     * Sets a channel param; null removes it.
     */
    public static void setChannelParam(String key, String value) {
        synchronized (CHANNEL_PARAMS) {
            if (value == null) {
                CHANNEL_PARAMS.remove(key);
            } else {
                CHANNEL_PARAMS.put(key, value);
            }
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIp() {
        return ip;
    }

    /**
     * 1 in debug mode, 0 otherwise.
     */
    public int getDebugMode() {
        return debugMode;
    }

    public String getPhoneSystem() {
        return phoneSystem;
    }
}
