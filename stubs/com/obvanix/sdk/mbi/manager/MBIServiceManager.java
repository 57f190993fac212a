package com.obvanix.sdk.mbi.manager;

import android.content.Context;

/**
 * STAND-IN for the game platform's analytics service (cannot be had here): keeps the application context the service was started with.
 */
public final class MBIServiceManager {
    private static Context context;

    private MBIServiceManager() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
