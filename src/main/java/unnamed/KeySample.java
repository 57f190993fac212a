/*
 * Holds one key event as a ring-buffer entry. copy and clone build a new sample and fill it
 * through copyTo. isSameAs compares action, downTime, source and deviceId, while toArray emits
 * only the timestamp, downTime and action.
 */
package unnamed;

/**
 * One key event: action 1 = down, 2 = up.
 */
public final class KeySample extends BufferEntry {
    public int action;
    public long downTime;
    public int source, deviceId;

    @Override
    public final BufferEntry copy() {
        KeySample entry = new KeySample();
        copyTo(entry);
        return entry;
    }

    @Override
    public final void copyTo(final BufferEntry dest) {
        if (!(dest instanceof KeySample)) {
            return;
        }
        KeySample entry = (KeySample) dest;
        entry.timestamp = timestamp;
        entry.action = action;
        entry.downTime = downTime;
        entry.source = source;
        entry.deviceId = deviceId;
    }

    /**
     * Compares every field except timestamp.
     */
    @Override
    public final boolean isSameAs(final BufferEntry other) {
        if (!(other instanceof KeySample)) {
            return false;
        }
        KeySample entry = (KeySample) other;
        // Timestamp is excluded, so two samples taken at different times with identical fields
        // compare as the same.
        return action == entry.action && downTime == entry.downTime
                && source == entry.source && deviceId == entry.deviceId;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final Double[] toArray() {
        // source and deviceId are not in the payload array, even though isSameAs compares them.
        return new Double[]{(double) timestamp, (double) downTime, (double) action};
    }
}
