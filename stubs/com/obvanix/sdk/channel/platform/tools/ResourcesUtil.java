package com.obvanix.sdk.channel.platform.tools;

import android.content.Context;

/**
 * STAND-IN for the game platform that loads the channel plug-in (cannot be had here): looks up the plug-in's resources by name.
 */
public final class ResourcesUtil {
    private static Context context;

    private ResourcesUtil() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * @return the layout's id, or 0 when there is no layout of that name.
     */
    public static int getLayout(String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
