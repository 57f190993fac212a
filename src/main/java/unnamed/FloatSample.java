/*
 * Holds one three-axis float reading as a ring-buffer entry. copy creates a fresh sample and fills
 * it through copyTo, and clone delegates to copy, so all three share one field list.
 */
package unnamed;

/**
 * One reading of a three-axis sensor.
 */
public final class FloatSample extends BufferEntry {
    public float valueX, valueY, valueZ;

    @Override
    public final BufferEntry copy() {
        FloatSample entry = new FloatSample();
        copyTo(entry);
        return entry;
    }

    @Override
    public final void copyTo(final BufferEntry dest) {
        // A destination of another entry type is left unchanged.
        if (!(dest instanceof FloatSample)) {
            return;
        }
        FloatSample entry = (FloatSample) dest;
        entry.timestamp = timestamp;
        entry.valueX = valueX;
        entry.valueY = valueY;
        entry.valueZ = valueZ;
    }

    /**
     * Compares every field except timestamp.
     */
    @Override
    public final boolean isSameAs(final BufferEntry other) {
        if (!(other instanceof FloatSample)) {
            return false;
        }
        FloatSample entry = (FloatSample) other;
        // Float == treats 0.0f and -0.0f as equal and never matches NaN.
        return valueX == entry.valueX && valueY == entry.valueY && valueZ == entry.valueZ;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final Double[] toArray() {
        // Widening to double is exact, but it shows the float's true value: 0.1f appears as
        // 0.10000000149011612.
        return new Double[]{(double) timestamp, (double) valueX, (double) valueY, (double) valueZ};
    }
}
