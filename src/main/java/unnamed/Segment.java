/*
 * Carries one segment's names, ids and times, together with the device report, configuration copy
 * and key/values it was made with. The two main constructors differ. One takes an id and a user
 * and starts with empty key/values. The other has no id, takes a label and reuses the given
 * key/values unless they are null.
 */
package unnamed;

/**
 * One stretch of recording, sent as one payload. Times are wall-clock and uptime milliseconds.
 */
public final class Segment {
    public final String id;
    public String name;
    /**
     * The description given to beginTracking, sent as the payload's label.
     */
    public String label;
    public String userId;
    public String additionalId;
    public int segmentIndex;
    public long startTime, startUptime, endTime, endUptime;
    public final DeviceReport deviceReport;
    public final ConfigHolder config;
    public final KeyValueSnapshot keyValues;

    public Segment(final String name, final String userId, final String id,
                   final DeviceReport deviceReport, final ConfigHolder config) {
        this.name = name;
        this.userId = userId;
        this.id = id;
        this.deviceReport = deviceReport;
        this.config = config;
        this.keyValues = new KeyValueSnapshot();
    }

    public Segment(final String name, final String label, final DeviceReport deviceReport,
                   final ConfigHolder config, final KeyValueSnapshot keyValues) {
        this.name = name;
        this.label = label;
        // Segments built this way have no id, so getId returns null for them.
        this.id = null;
        this.deviceReport = deviceReport;
        this.config = config;
        this.keyValues = keyValues == null ? new KeyValueSnapshot() : keyValues;
    }

    public Segment(final String id, final DeviceReport deviceReport, final ConfigHolder config) {
        // Name and user stay null.
        this(null, null, id, deviceReport, config);
    }

    public String getId() {
        return id;
    }

    public void putKeyValue(final String key, final String value) {
        keyValues.put(key, value);
    }

    /**
     * Sets only the start; endTime and endUptime are left for the caller to fill.
     */
    public void setTimes(final long time, final long uptime) {
        this.startTime = time;
        this.startUptime = uptime;
    }
}
