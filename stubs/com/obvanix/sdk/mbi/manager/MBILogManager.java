package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the game platform's analytics service (cannot be had here): game events are logged under the tag "MBI" instead of being uploaded.
 */
public final class MBILogManager {
    private MBILogManager() {
    }

    public static void printGameEventLog(Context context, String eventId, String extra) {
        Log.i("MBI", "event " + eventId + " " + extra + " from " + (context == null ? "-" : context.getPackageName()));
    }
}
