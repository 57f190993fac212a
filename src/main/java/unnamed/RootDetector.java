package unnamed;

import android.os.Build;

import com.milalor.mobile.sdk.root.MilalorRootDetectionNative;

import java.io.File;

/**
 * Decides whether the device is rooted: through the native checker when its library loaded,
 * else by looking for a su binary and for a build signed with test keys.
 */
public final class RootDetector {
    public static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su"};

    public boolean isRooted() {
        if (MilalorRootDetectionNative.nativeLoaded) {
            MilalorRootDetectionNative checker = new MilalorRootDetectionNative();
            checker.setLogLevel(Defaults.logPriority);
            return checker.checkForRoot(SU_PATHS) > 0;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
