package unnamed;

/**
 * How many touch samples of one segment came from one input device, with the source and tool
 * type of the first sample counted.
 */
public final class SensorCount {
    public final int source, toolType;
    public int count;

    public SensorCount(final TouchSample sample) {
        this.source = sample.source;
        this.toolType = sample.toolType;
    }
}
