/*
 * Records a lifecycle code with the uptime at which it was created. The typed constructor stamps
 * the time, and the no-argument one yields an empty entry that copyTo fills. Equality looks at the
 * code alone.
 */
package unnamed;

import android.os.SystemClock;

/**
 * One lifecycle event, stamped with the uptime at which it was reported.
 */
public final class LifecycleMessage extends BufferEntry {
    public int code;

    /**
     * Leaves code and timestamp at 0, so the entry reads as never written until copyTo fills it.
     */
    public LifecycleMessage() {
    }

    public LifecycleMessage(final LifecycleType type) {
        this.code = type.code;
        // uptimeMillis stops during deep sleep, so these timestamps match the other samples'
        // uptime clock, not wall time.
        this.timestamp = SystemClock.uptimeMillis();
    }

    @Override
    public final BufferEntry copy() {
        LifecycleMessage entry = new LifecycleMessage();
        copyTo(entry);
        return entry;
    }

    @Override
    public final void copyTo(final BufferEntry dest) {
        if (!(dest instanceof LifecycleMessage)) {
            return;
        }
        LifecycleMessage entry = (LifecycleMessage) dest;
        entry.timestamp = timestamp;
        entry.code = code;
    }

    @Override
    public final boolean isSameAs(final BufferEntry other) {
        // Two messages with the same code match regardless of when they were reported.
        return other instanceof LifecycleMessage && ((LifecycleMessage) other).code == code;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final Double[] toArray() {
        return new Double[]{(double) timestamp, (double) code};
    }
}
