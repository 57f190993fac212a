package unnamed;

/**
 * How many key events of one segment came from one input device, with the source of the first
 * event counted.
 */
public final class KeyCount {
    public final int source;
    public int count;

    public KeyCount(final KeySample event) {
        this.source = event.source;
    }
}
