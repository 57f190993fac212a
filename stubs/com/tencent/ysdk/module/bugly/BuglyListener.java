package com.tencent.ysdk.module.bugly;

/**
 * STAND-IN for YSDK (a sign-in, billing and anti-addiction service that cannot be had here): extra text and data attached to a crash report.
 */
public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
