/*
 * Holds the device location and four screen settings as one ring-buffer entry. The copy
 * constructor, copy and clone all go through copyTo. isSameAs compares every field except
 * timestamp. toArray emits all seven fields as doubles, timestamp first.
 */
package unnamed;

/**
 * The device's configuration at one moment: location (0 while unknown) and the screen's width,
 * height, density in dpi and orientation as configOne to configFour.
 */
public final class ConfigHolder extends BufferEntry {
    public double latitude, longitude;
    public int configOne, configTwo, configThree, configFour;

    public ConfigHolder() {
    }

    /**
     * A null source leaves every field 0, including timestamp, so the slot reads as never written.
     */
    public ConfigHolder(final ConfigHolder source) {
        if (source != null) {
            source.copyTo(this);
        }
    }

    @Override
    public final BufferEntry copy() {
        return new ConfigHolder(this);
    }

    @Override
    public final void copyTo(final BufferEntry dest) {
        // Copying into an entry of another type silently does nothing.
        if (!(dest instanceof ConfigHolder)) {
            return;
        }
        ConfigHolder entry = (ConfigHolder) dest;
        entry.timestamp = timestamp;
        entry.latitude = latitude;
        entry.longitude = longitude;
        entry.configOne = configOne;
        entry.configTwo = configTwo;
        entry.configThree = configThree;
        entry.configFour = configFour;
    }

    @Override
    public final boolean isSameAs(final BufferEntry other) {
        if (!(other instanceof ConfigHolder)) {
            return false;
        }
        ConfigHolder entry = (ConfigHolder) other;
        // Timestamp is left out, so the same configuration read at two moments counts as the same;
        // doubles are compared with ==, so a NaN coordinate never matches.
        return latitude == entry.latitude && longitude == entry.longitude
                && configOne == entry.configOne && configTwo == entry.configTwo
                && configThree == entry.configThree && configFour == entry.configFour;
    }

    @Override
    public final Object clone() {
        return copy();
    }

    @Override
    public final Double[] toArray() {
        // Longs and ints widen to double exactly up to 2^53, far beyond any uptime in
        // milliseconds.
        return new Double[]{(double) timestamp, latitude, longitude,
                (double) configOne, (double) configTwo, (double) configThree, (double) configFour};
    }
}
