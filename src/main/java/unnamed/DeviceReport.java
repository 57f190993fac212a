package unnamed;

import java.util.List;

/**
 * What a segment reports about the device: its identity (id, root state), description, the
 * detector's findings and, per segment, the input devices that produced its touches and keys.
 */
public final class DeviceReport {
    public final Identity identity;
    public final DeviceInfo info;
    public final Detector detector;
    public final List<DeviceInfo> devices;
    /**
     * {deviceId, source, toolType, count} per touch device and {deviceId, source, count} per key device.
     */
    public final List<Integer[]> sensors, keys;

    public DeviceReport(final Identity identity, final DeviceInfo info, final Detector detector) {
        this.identity = identity;
        this.info = info;
        this.detector = detector;
        this.devices = null;
        this.sensors = null;
        this.keys = null;
    }

    public DeviceReport(final DeviceReport base, final List<DeviceInfo> devices,
                        final List<Integer[]> sensors, final List<Integer[]> keys) {
        this.identity = base.identity;
        this.info = base.info;
        this.detector = base.detector;
        this.devices = devices;
        this.sensors = sensors;
        this.keys = keys;
    }

    public static final class Identity {
        public final String deviceId;
        public volatile boolean rooted;

        public Identity(final String deviceId) {
            this.deviceId = deviceId;
        }
    }

    /**
     * Holds what the probes found; an emulator shows in the build's fingerprint and hardware.
     */
    public static final class Detector {
        public volatile boolean emulator;

        public void register(final DetectorProbe probe) {
            emulator = probe.isEmulator();
        }
    }
}
