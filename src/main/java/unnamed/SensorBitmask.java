package unnamed;

/**
 * Packs flags into an int: flag i sets bit i.
 */
public final class SensorBitmask {
    private SensorBitmask() {
    }

    public static int fromFlags(final boolean[] flags) {
        int mask = 0;
        for (int i = 0; i < flags.length; i++) {
            if (flags[i]) {
                mask |= 1 << i;
            }
        }
        return mask;
    }
}
