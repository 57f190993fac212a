/*
 * Holds one float reading and its timestamp as a ring-buffer entry. copy and copyTo move both
 * fields, isSameAs compares only the value, and toArray gives a two-place array of time then
 * value.
 */
package unnamed;

/**
 * One reading of a single-value sensor, or the battery level in percent.
 */
public final class ScalarSample extends BufferEntry {
    public float value;

    @Override
    public final BufferEntry copy() {
        ScalarSample entry = new ScalarSample();
        copyTo(entry);
        return entry;
    }

    @Override
    public final void copyTo(final BufferEntry dest) {
        // A destination of another entry type is left untouched, so a mismatched copyTo does
        // nothing and copy never reaches this case.
        if (!(dest instanceof ScalarSample)) {
            return;
        }
        ScalarSample entry = (ScalarSample) dest;
        entry.timestamp = timestamp;
        entry.value = value;
    }

    /**
     * Compares every field except timestamp.
     */
    @Override
    public final boolean isSameAs(final BufferEntry other) {
        if (!(other instanceof ScalarSample)) {
            return false;
        }
        ScalarSample entry = (ScalarSample) other;
        return value == entry.value;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final Double[] toArray() {
        return new Double[]{(double) timestamp, (double) value};
    }
}
