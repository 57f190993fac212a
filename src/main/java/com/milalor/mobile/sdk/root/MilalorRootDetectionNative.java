/*
 * Loads the native library "toolChecker" once, when the class is initialised, and records in
 * nativeLoaded whether that worked; checkForRoot and setLogLevel are native methods bound to that
 * library.
 */
package com.milalor.mobile.sdk.root;

import java.util.Locale;

import unnamed.Defaults;
import unnamed.Logger;

public class MilalorRootDetectionNative {
    public native int checkForRoot(Object[] environmentObjects);
    public native void setLogLevel(int i);

    static {
        // Touches Defaults so that it is initialised before the logger.
        Locale locale = Defaults.LOCALE;
    }

    public static final Logger LOG = new Logger("MilalorRootDetectionNative");

    public static boolean nativeLoaded = false;

    static {
        // Runs after LOG is set, since static initialisers run in the order they appear in the
        // class.
        try {
            System.loadLibrary("toolChecker");
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            LOG.exception("static", e);
        }
    }
}
