package unnamed;

/**
 * One detected step; only its time is kept.
 */
public final class StepSample extends BufferEntry {

    @Override
    public final BufferEntry copy() {
        StepSample entry = new StepSample();
        copyTo(entry);
        return entry;
    }

    @Override
    public final void copyTo(final BufferEntry dest) {
        if (!(dest instanceof StepSample)) {
            return;
        }
        dest.timestamp = timestamp;
    }

    /**
     * Steps carry nothing but their time, so any two steps are the same.
     */
    @Override
    public final boolean isSameAs(final BufferEntry other) {
        return other instanceof StepSample;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final Double[] toArray() {
        return new Double[]{(double) timestamp};
    }
}
