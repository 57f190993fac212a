package unnamed;

import android.os.Build;

/**
 * One look at the build properties for signs of an emulator. The probe keeps nothing between
 * runs, so release has nothing to free.
 */
public final class DetectorProbe {

    public boolean isEmulator() {
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String hardware = String.valueOf(Build.HARDWARE);
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || hardware.contains("goldfish") || hardware.contains("ranchu");
    }

    public static void release() {
    }
}
