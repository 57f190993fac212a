package unnamed;

import java.lang.reflect.Array;

/**
 * Fixed-size ring buffer of one entry type. Every slot is filled with an empty entry up front, so
 * writers only overwrite fields; index is the newest slot, -1 while nothing was written.
 */
public final class SensorBuffer {
    public final String name;
    public final BufferEntry[] items;
    public volatile int index = -1;

    public SensorBuffer(final String name, final Class<? extends BufferEntry> entryClass, final int capacity) {
        this.name = name;
        // The array has the entry's own runtime type, so callers may cast it to e.g. TouchSample[].
        this.items = (BufferEntry[]) Array.newInstance(entryClass, capacity);
        try {
            for (int i = 0; i < capacity; i++) {
                items[i] = entryClass.getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("entry class needs a public no-argument constructor", e);
        }
    }
}
