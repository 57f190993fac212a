package unnamed;

import java.util.Arrays;

/**
 * One reusable ring-buffer slot. A timestamp of 0 marks a slot that was never written.
 */
public abstract class BufferEntry {
    /**
     * Uptime in milliseconds at which the reading was taken.
     */
    public long timestamp;

    public abstract BufferEntry copy();

    public abstract void copyTo(BufferEntry dest);

    public abstract boolean isSameAs(BufferEntry other);

    @Override
    public abstract Object clone();

    /**
     * The fields sent in a payload, timestamp first.
     */
    public abstract Double[] toArray();

    @Override
    public String toString() {
        return Arrays.toString(toArray());
    }
}
