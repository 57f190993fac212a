package com.obvanix.sdk.channel.platform.tools;

import android.util.Log;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): the platform's log, under the tag "Platform" unless one is given.
 */
public final class PlatformLog {
    private static final String TAG = "Platform";

    private PlatformLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }
}
