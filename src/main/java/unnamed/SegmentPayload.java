/*
 * Collects a segment's identity, counts, timing, location, screen configuration and per-sensor
 * sample lists, and toJson lays them out as one ordered map. Scalars go in as boxed values. Lists,
 * the timing, the location and the device report go in as objects for JsonWriter to serialise.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Everything one segment sends. Sample lists hold one Double array per entry, oldest first, with
 * times relative to the segment's start.
 */
public final class SegmentPayload {
    public List<Double[]> lifecycleEvents, touchEvents, keyEvents, accelerometerData, magneticFieldData,
            gyroscopeData, geomagneticData, proximityData, lightData, pressureData, ambientTemperatureData,
            stepDetectorData, resolutionData, batteryData;
    public DeviceReport deviceReport;
    public String appToken, sessionId, platform, appVersion, uniqueId, sdkVersion, settingSessionId;
    public int sampleRate, endReason, segmentKind, flavor, sensoryMask, deviceSensors, segmentCount;
    public String segmentName, label, userId, additionalId;
    public List<String[]> keyValues;
    /**
     * Built from SegmentTiming, whose offsets are relative to the SDK's start.
     */
    public SegmentTiming timing;
    public GeoPoint location;
    public int configOne, configTwo, configThree, configFour;
    public boolean isNew;

    /**
     * The payload as the map that {@link JsonWriter} serialises, in a fixed key order.
     */
    public AbstractMap<String, Object> toJson() {
        // LinkedHashMap keeps insertion order, so the keys come out in the order of the puts
        // below, and reordering the puts changes the output.
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        // Null fields are still put, so every key is present whatever is set; how a null is
        // written is up to JsonWriter.
        map.put("app_token", appToken);
        map.put("session_id", sessionId);
        map.put("setting_session_id", settingSessionId);
        map.put("unique_id", uniqueId);
        map.put("platform", platform);
        map.put("app_version", appVersion);
        map.put("sdk_version", sdkVersion);
        map.put("flavor", flavor);
        map.put("sample_rate", sampleRate);
        map.put("seg_name", segmentName);
        map.put("label", label);
        map.put("seg_count", segmentCount);
        map.put("seg_kind", segmentKind);
        map.put("end_reason", endReason);
        map.put("user_id", userId);
        map.put("additional_id", additionalId);
        // isNew goes in as a Boolean and the int fields go in as Integers.
        map.put("is_new", isNew);
        map.put("key_values", keyValues);
        map.put("timing", timing);
        map.put("location", location);
        map.put("config_one", configOne);
        map.put("config_two", configTwo);
        map.put("config_three", configThree);
        map.put("config_four", configFour);
        map.put("sensory_mask", sensoryMask);
        map.put("device_sensors", deviceSensors);
        map.put("device_report", deviceReport);
        // Once SampleBuffers.shiftTimes has run, places 0 and 1 of the touch and key arrays hold
        // times relative to the origin, while shiftFirst shifts only place 0 of the other lists.
        map.put("touch", touchEvents);
        map.put("keys", keyEvents);
        map.put("lifecycle", lifecycleEvents);
        map.put("accelerometer", accelerometerData);
        map.put("magnetic_field", magneticFieldData);
        map.put("gyroscope", gyroscopeData);
        map.put("geomagnetic_rotation_vector", geomagneticData);
        map.put("proximity", proximityData);
        map.put("light", lightData);
        map.put("pressure", pressureData);
        map.put("ambient_temperature", ambientTemperatureData);
        map.put("step_detector", stepDetectorData);
        map.put("resolution", resolutionData);
        map.put("battery", batteryData);
        return map;
    }
}
