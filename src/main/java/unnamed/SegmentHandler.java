package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;

import com.milalor.mobile.sdk.MilalorSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Runs all segment related work on its own looper thread.
 * Also responsible for building the payload to be sent to the network module,
 * All segment related functions must go through this handler.
 */
@SuppressWarnings("ConstantConditions")
public final class SegmentHandler extends Handler {

    /**
     * Main session data block.
     */
    public final SdkCore session;


    /**
     * Only constructor, needs the session to have access to all session related data.
     * @param looper The looper this handler runs on.
     * @param session The Milalor session.
     */
    public SegmentHandler(Looper looper, SdkCore session) {
        super(looper);
        this.session = session;
    }


    /**
     * This will perform the required operations to correctly safely end a segment.
     */
    public final void endSegment() {
        // Runs on this handler's looper. Without an active segment it only logs, so a repeated end
        // is harmless.
        if (session.activeSegment == null) {
            SdkCore.logger.info("Handler", "EndSegment called without an active segment.");
            return;
        }

        // figure out the end reason of this segment
        int endReason;

        // A maximum of -1 means unlimited. The segment whose index has reached the maximum is sent
        // with end reason 2. Example: with a maximum of 3, index 3 ends with 2 and index 2 ends
        // with 1.
        if (session.settings.getMaxSegments() > -1
                && session.settings.getMaxSegments() <= session.activeSegment.segmentIndex) {
            SdkCore.logger.info("Handler", "Ending last segment");
            endReason = 2;
        } else {
            SdkCore.logger.info("Handler", "Segment ended.");
            endReason = 1;
        }
        sendSegment(session.activeSegment, System.currentTimeMillis(), SystemClock.uptimeMillis(), endReason, 2);
        // The segment is cleared after sending so that a second end only logs.
        session.activeSegment = null;
    }


    /**
     * This will perform the required operations for starting a new Segment, OR if there is already an
     * active segment it will properly clear that then put the new one in as active.
     * @param segment The segment to set as active.
     */
    public final void beginSegment(Segment segment) {

        // are we allowed to make a new segment?
        if (session.maxSegmentReached) {
            // Once the limit flag is set, every later begin is ignored until something outside
            // this handler clears it.
            SdkCore.logger.info("Handler", "MaxSegment of %s reached!", session.settings.getMaxSegments());
            return;
        }

        // prepare the segment
        final long thisTimeMillis = System.currentTimeMillis();
        final long thisUptimeMillis = SystemClock.uptimeMillis();
        int endReason = 2;

        // increment the counter
        session.segmentCounter++;

        // this is a limited count of segments, have we reached the count?
        if (session.settings.getMaxSegments() > -1) {
            // The counter is advanced before the check. Example: with a maximum of 3, the fourth
            // begin makes the counter 4. That closes the active segment, which has index 3, with
            // end reason 2, and no new segment is started.
            if (session.settings.getMaxSegments() < session.segmentCounter) {

                // yes we reached the maximum, end the segment and bail out
                if (session.activeSegment != null) {
                    SdkCore.logger.info("Handler", "Ending last segment");
                    sendSegment(session.activeSegment, System.currentTimeMillis(), SystemClock.uptimeMillis(), endReason, 2);
                    session.activeSegment = null;
                }
                SdkCore.logger.info("Handler", "MaxSegment of %s reached!", session.settings.getMaxSegments());
                session.maxSegmentReached = true;
                return;
            }

            // hasn't reached the maximum yet, so track the count
            SdkCore.logger.info("Handler", "SegmentBegin Name = %s [%s/%s]",
                    String.valueOf(segment.name), session.segmentCounter, session.settings.getMaxSegments());
        } else {
            SdkCore.logger.info("Handler", "SegmentBegin Name = %s", String.valueOf(segment.name));
        }

        // The previous segment ends at the exact instant the new one starts, so neither gap nor
        // overlap appears between their sample windows.
        if (session.activeSegment != null) {
            // the previous segment ends where this one begins
            sendSegment(session.activeSegment, thisTimeMillis, thisUptimeMillis, 1, 2);
        }

        segment.startTime = thisTimeMillis;
        segment.startUptime = thisUptimeMillis;
        // The index is the counter after the increment above. The first segment after a reset gets
        // index 1.
        segment.segmentIndex = session.segmentCounter;

        // we will now set the active segment to be worked on this new segment
        session.activeSegment = segment;
    }

    /**
     * Create a quick late Segment for a TOUCH segment and send this Segment off to the network module.
     * @param segment The quick segment to shift times from and send off
     */
    public final void touchSegment(Segment segment) {

        // set the time just before sending it off
        final long thisTimeMillis = System.currentTimeMillis();
        final long thisUptimeMillis = SystemClock.uptimeMillis();

        // this will set the times to be the TouchTimes that we have set up before this segment was called
        segment.startTime = session.eventTimestamp;
        // A TOUCH segment starts at the recorded first touch, not at this call. It never becomes
        // the active segment and does not advance segmentCounter.
        segment.startUptime = session.firstEventTime;

        SdkCore.logger.info("Handler", "handle TOUCH Segment");
        sendSegment(segment, thisTimeMillis, thisUptimeMillis, 1, 2);
    }


    /**
     * Sends this current segment off somewhere.
     * @param segment The segment to send off.
     * @param thisTimeMillis The time in milliseconds when this was called.
     * @param thisUptimeMillis The uptime in milliseconds when this was called.
     * @param endReason Why the segment ended.
     * @param segmentKind The kind of segment being sent.
     */
    public final void sendSegment(Segment segment,
                                  long thisTimeMillis,
                                  long thisUptimeMillis,
                                  int endReason,
                                  int segmentKind) {

        // set the end time just before the segment is sent off
        segment.endTime = thisTimeMillis;
        // The end times are written onto the segment object itself. The key query and the sensor
        // windows below read segment.endUptime, so this must come first.
        segment.endUptime = thisUptimeMillis;

        // ---------------------------------------------------------------------------
        // this code will take the motion samples of this segment from the circular buffer,
        // walking backwards from the newest sample
        // ---------------------------------------------------------------------------

        int maxMotion = session.dispatcher.settings.getQueryMaxCount(MilalorSettings.MilalorQueryMaxCount.MOTION);
        LinkedList<TouchSample> touchCopy = new LinkedList<>();
        int index = session.dispatcher.motionBuffer.index;
        if (index != -1) {
            // The walk starts at the newest slot and steps backwards at most one full lap.
            // "remaining" is the buffer capacity, so no slot is read twice. An index of -1 means
            // nothing was ever written, and the touch list then stays empty.
            int remaining = session.dispatcher.motionBuffer.items.length;
            // One scratch sample is reused for every slot. Each slot is copied while holding that
            // slot's lock, so a writer cannot change it halfway through the copy. A fresh copy is
            // made only for samples that are kept.
            TouchSample sample = new TouchSample();
            // Each action ordinal gets its own pair of maps for SampleBuffers.dedupeSample, so its
            // state never mixes across actions. Ordinal 2 is the only one called with true.
            HashMap secondMap2 = new HashMap<>();
            HashMap firstMap2 = new HashMap<>();
            HashMap secondMap0 = new HashMap<>();
            HashMap firstMap0 = new HashMap<>();
            HashMap secondMap4 = new HashMap<>();
            HashMap firstMap4 = new HashMap<>();
            HashMap secondMap1 = new HashMap<>();
            HashMap firstMap1 = new HashMap<>();
            HashMap secondMap3 = new HashMap<>();
            HashMap firstMap3 = new HashMap<>();
            int count = 0;
            for (; remaining > 0; remaining--) {
                TouchSample slot = ((TouchSample[]) session.dispatcher.motionBuffer.items)[index];
                synchronized (slot) {
                    slot.copyTo(sample);
                }

                // an empty slot means there is nothing older in the buffer
                if (sample.action == 0) {
                    break;
                }
                long timestamp = sample.timestamp;
                // A sample is kept only if its uptime lies between the segment start and this
                // call, both ends inclusive. A maxMotion of 0 means no cap. Otherwise "count"
                // limits how many are kept, and that includes whatever SampleBuffers.dedupeSample
                // returns into it.
                if (timestamp >= segment.startUptime && timestamp <= thisUptimeMillis && (maxMotion == 0 || count < maxMotion)) {
                    TouchSample copy = new TouchSample();
                    sample.copyTo(copy);
                    MotionAction action = MotionAction.BY_CODE.get(sample.action);
                    switch (action.ordinal()) {
                        case 0:
                            count = SampleBuffers.dedupeSample(firstMap0, secondMap0, copy, touchCopy, count, false);
                            break;
                        case 1:
                            count = SampleBuffers.dedupeSample(firstMap1, secondMap1, copy, touchCopy, count, false);
                            break;
                        case 2:
                            count = SampleBuffers.dedupeSample(firstMap2, secondMap2, copy, touchCopy, count, true);
                            break;
                        case 3:
                            count = SampleBuffers.dedupeSample(firstMap3, secondMap3, copy, touchCopy, count, false);
                            break;
                        case 4:
                            count = SampleBuffers.dedupeSample(firstMap4, secondMap4, copy, touchCopy, count, false);
                            break;
                        default:
                            break;
                    }
                    int ordinal = action.ordinal();
                    // Ordinals 0 and 4 empty the ordinal 2 maps. Ordinal 2 state then does not
                    // carry across them. Ordinal 2 samples seen later in the walk, which are
                    // older, start from empty maps.
                    if (ordinal == 0 || ordinal == 4) {
                        firstMap2.clear();
                        secondMap2.clear();
                    }
                    touchCopy.add(copy);
                    count++;
                }
                // This wraps from the first slot to the last. Example: with capacity 100, index 0
                // becomes 99. Together with "remaining", this keeps the walk inside one lap of the
                // ring.
                if (--index < 0) {
                    index = session.dispatcher.motionBuffer.items.length - 1;
                }
            }
            // Collections.singleton(null) makes removeAll strip every null entry from the list.
            // That must happen before its first and last elements are read as the touch span.
            touchCopy.removeAll(Collections.singleton(null));
        }

        // the motion samples are newest first, so the last one is the oldest
        long timestampFrom;
        // touchCopy is newest first, so its last element gives the start of the touch span and its
        // first element gives the end. Example: touches at uptime 1200, 1500 and 1800 give
        // 1200..1800. With no touches the span falls back to segment start through this call. The
        // key query starts at this same value but ends at segment.endUptime.
        if (touchCopy.isEmpty()) {
            timestampFrom = segment.startUptime;
        } else {
            timestampFrom = touchCopy.get(touchCopy.size() - 1).timestamp;
        }
        long timestampTo;
        if (touchCopy.isEmpty()) {
            timestampTo = thisUptimeMillis;
        } else {
            timestampTo = touchCopy.get(0).timestamp;
        }

        // ---------------------------------------------------------------------------
        // this will pull in the key event samples from the circular buffer
        // ---------------------------------------------------------------------------

        LinkedList<KeySample> keysCopy = SampleBuffers.copyInRange(
                session.dispatcher.keysBuffer,
                timestampFrom,
                segment.endUptime,
                session.dispatcher.settings.getQueryMaxCount(MilalorSettings.MilalorQueryMaxCount.KEYS)
        );

        // ---------------------------------------------------------------------------
        // Setup and load up the segment payload
        // ---------------------------------------------------------------------------

        // set up this payload object
        SegmentPayload payload = new SegmentPayload();
        // Every list starts empty, never null. A query that finds nothing or throws still leaves a
        // list that serialization and the size checks can read.
        payload.lifecycleEvents = new LinkedList<>();
        payload.touchEvents = new LinkedList<>();
        payload.keyEvents = new LinkedList<>();
        payload.accelerometerData = new LinkedList<>();
        payload.magneticFieldData = new LinkedList<>();
        payload.gyroscopeData = new LinkedList<>();
        payload.geomagneticData = new LinkedList<>();
        payload.proximityData = new LinkedList<>();
        payload.lightData = new LinkedList<>();
        payload.pressureData = new LinkedList<>();
        payload.ambientTemperatureData = new LinkedList<>();
        payload.stepDetectorData = new LinkedList<>();
        payload.resolutionData = new LinkedList<>();
        payload.batteryData = new LinkedList<>();

        // ---------------------------------------------------------------------------
        // this code will deduce what device information was captured with this segment
        // ---------------------------------------------------------------------------

        try {
            // Without device info the segment's own report is passed on unchanged, with no
            // per-device counts.
            if (session.dispatcher.deviceInfo != null) {

                // Counts are keyed by deviceId. The source and toolType come from the first sample
                // seen for that device, which is its newest sample.
                Map<Integer, SensorCount> deviceSensors = new HashMap<>();
                Map<Integer, KeyCount> deviceKeys = new HashMap<>();
                LinkedList<DeviceInfo> countedDevices = new LinkedList<>();
                LinkedList<Integer[]> sensors = new LinkedList<>();
                LinkedList<Integer[]> keys = new LinkedList<>();

                for (TouchSample touch : touchCopy) {
                    SensorCount sensorCount = deviceSensors.get(touch.deviceId);
                    if (sensorCount == null) {
                        sensorCount = new SensorCount(touch);
                        deviceSensors.put(touch.deviceId, sensorCount);
                    }
                    sensorCount.count++;
                }

                for (KeySample keyEvent : keysCopy) {
                    KeyCount keyCount = deviceKeys.get(keyEvent.deviceId);
                    if (keyCount == null) {
                        keyCount = new KeyCount(keyEvent);
                        deviceKeys.put(keyEvent.deviceId, keyCount);
                    }
                    keyCount.count++;
                }

                for (Map.Entry<Integer, SensorCount> entry : deviceSensors.entrySet()) {
                    int deviceId = entry.getKey();
                    DeviceInfo deviceInfo = session.dispatcher.deviceInfo.findDevice(deviceId);
                    // Devices that findDevice does not know are left out of countedDevices, but
                    // their counts are still reported.
                    if (deviceInfo != null) {
                        countedDevices.add(deviceInfo);
                    }
                    SensorCount value = entry.getValue();
                    // Each entry is laid out as {deviceId, source, toolType, count}. Key entries
                    // below drop toolType: {deviceId, source, count}.
                    sensors.add(new Integer[]{Integer.valueOf(deviceId), Integer.valueOf(value.source),
                            Integer.valueOf(value.toolType), Integer.valueOf(value.count)});
                }

                for (Map.Entry<Integer, KeyCount> entry : deviceKeys.entrySet()) {
                    int deviceId = entry.getKey();
                    DeviceInfo deviceInfo = session.dispatcher.deviceInfo.findDevice(deviceId);
                    if (deviceInfo != null) {
                        countedDevices.add(deviceInfo);
                    }
                    KeyCount value = entry.getValue();
                    keys.add(new Integer[]{Integer.valueOf(deviceId), Integer.valueOf(value.source),
                            Integer.valueOf(value.count)});
                }

                // load in the device report transient object
                payload.deviceReport = new DeviceReport(segment.deviceReport, countedDevices, sensors, keys);
            } else {
                payload.deviceReport = segment.deviceReport;
            }
        } catch (Exception ex) {
            // On any failure here payload.deviceReport stays null. The device_id and model lookups
            // at send time then throw, and the outer catch logs that throw.
            SampleBuffers.logger.error("queryDataSegment-input_devices", ex);
        }

        // ---------------------------------------------------------------------------
        // now write in the key/touch event samples into the segmentPayload lists
        // ---------------------------------------------------------------------------

        // first the touch samples
        SampleBuffers.drainSnapshots(touchCopy, payload.touchEvents);

        // then the key samples
        SampleBuffers.drainSnapshots(keysCopy, payload.keyEvents);

        // ---------------------------------------------------------------------------
        // this section loads the sensor samples into their segmentPayload lists
        // ---------------------------------------------------------------------------

        final MilalorSettings setting = session.dispatcher.settings;

        // first we pull in all the accelerometer data
        long accelerometerStart = timestampFrom;
        // Each sensor query defaults to the touch span. When that sensory type is enabled in
        // settings, the window widens to the whole segment. Example: segment 1000..5000 with
        // touches 1200..1800 reads 1000..5000 if enabled and 1200..1800 if not. Resolution data is
        // read from the segment start to the touch span end. Lifecycle events use the touch span
        // only.
        long accelerometerEnd = timestampTo;
        if (setting.isSensoryEnabled(MilalorSettings.SensoryType.ACCELEROMETER)) {
            accelerometerStart = segment.startUptime;
            accelerometerEnd = segment.endUptime;
        }
        SampleBuffers.collectSnapshots(
                session.dispatcher.accelerometerBuffer,
                payload.accelerometerData,
                accelerometerStart,
                accelerometerEnd,
                setting.getQueryMaxCount(MilalorSettings.MilalorQueryMaxCount.ACCELEROMETER)
        );

        // then the magneticFieldData data
        long magneticFieldDataStart = timestampFrom;
        long magneticFieldDataEnd = timestampTo;
        if (setting.isSensoryEnabled(MilalorSettings.SensoryType.MAGNETIC_FIELD)) {
            magneticFieldDataStart = segment.startUptime;
            magneticFieldDataEnd = segment.endUptime;
        }
        SampleBuffers.collectSnapshots(
                session.dispatcher.magneticFieldBuffer,
                payload.magneticFieldData,
                magneticFieldDataStart,
                magneticFieldDataEnd,
                setting.getQueryMaxCount(MilalorSettings.MilalorQueryMaxCount.MAGNETIC_FIELD)
        );

        // then the gyroscopeData data
        long gyroscopeDataStart = timestampFrom;
        long gyroscopeDataEnd = timestampTo;
        if (setting.isSensoryEnabled(MilalorSettings.SensoryType.GYROSCOPE)) {
            gyroscopeDataStart = segment.startUptime;
            gyroscopeDataEnd = segment.endUptime;
        }
        SampleBuffers.collectSnapshots(
                session.dispatcher.gyroscopeBuffer,
                payload.gyroscopeData,
                gyroscopeDataStart,
                gyroscopeDataEnd,
                setting.getQueryMaxCount(MilalorSettings.MilalorQueryMaxCount.GYROSCOPE)
        );

        // then the geomagneticData data
        long geomagneticDataStart = timestampFrom;
        long geomagneticDataEnd = timestampTo;
        if (setting.isSensoryEnabled(MilalorSettings.SensoryType.GEOMAGNETIC_ROTATION_VECTOR)) {
            geomagneticDataStart = segment.startUptime;
            geomagneticDataEnd = segment.endUptime;
        }
        SampleBuffers.collectSnapshots(
                session.dispatcher.geomagneticRotationVectorBuffer,
                payload.geomagneticData,
                geomagneticDataStart,
                geomagneticDataEnd,
                setting.getQueryMaxCount(MilalorSettings.MilalorQueryMaxCount.GEOMAGNETIC_ROTATION_VECTOR)
        );

        // then the proximityData data
        long proximityDataStart = timestampFrom;
        long proximityDataEnd = timestampTo;
        if (setting.isSensoryEnabled(MilalorSettings.SensoryType.PROXIMITY)) {
            proximityDataStart = segment.startUptime;
            proximityDataEnd = segment.endUptime;
        }
        SampleBuffers.collectSnapshots(
                session.dispatcher.proximityBuffer,
                payload.proximityData,
                proximityDataStart,
                proximityDataEnd,
                setting.getQueryMaxCount(MilalorSettings.MilalorQueryMaxCount.PROXIMITY)
        );

        // then the lightData data
        long lightDataStart = timestampFrom;
        long lightDataEnd = timestampTo;
        if (setting.isSensoryEnabled(MilalorSettings.SensoryType.LIGHT)) {
            lightDataStart = segment.startUptime;
            lightDataEnd = segment.endUptime;
        }
        SampleBuffers.collectSnapshots(
                session.dispatcher.lightBuffer,
                payload.lightData,
                lightDataStart,
                lightDataEnd,
                setting.getQueryMaxCount(MilalorSettings.MilalorQueryMaxCount.LIGHT)
        );

        // then the pressureData data
        long pressureDataStart = timestampFrom;
        long pressureDataEnd = timestampTo;
        if (setting.isSensoryEnabled(MilalorSettings.SensoryType.PRESSURE)) {
            pressureDataStart = segment.startUptime;
            pressureDataEnd = segment.endUptime;
        }
        SampleBuffers.collectSnapshots(
                session.dispatcher.pressureBuffer,
                payload.pressureData,
                pressureDataStart,
                pressureDataEnd,
                setting.getQueryMaxCount(MilalorSettings.MilalorQueryMaxCount.PRESSURE)
        );

        // then the ambientTemperatureData data
        long ambientTemperatureDataStart = timestampFrom;
        long ambientTemperatureDataEnd = timestampTo;
        if (setting.isSensoryEnabled(MilalorSettings.SensoryType.AMBIENT_TEMPERATURE)) {
            ambientTemperatureDataStart = segment.startUptime;
            ambientTemperatureDataEnd = segment.endUptime;
        }
        SampleBuffers.collectSnapshots(
                session.dispatcher.ambientTemperatureBuffer,
                payload.ambientTemperatureData,
                ambientTemperatureDataStart,
                ambientTemperatureDataEnd,
                setting.getQueryMaxCount(MilalorSettings.MilalorQueryMaxCount.AMBIENT_TEMPERATURE)
        );

        // then the stepDetectorData data
        long stepDetectorDataStart = timestampFrom;
        long stepDetectorDataEnd = timestampTo;
        if (setting.isSensoryEnabled(MilalorSettings.SensoryType.STEP_DETECTOR)) {
            stepDetectorDataStart = segment.startUptime;
            stepDetectorDataEnd = segment.endUptime;
        }
        SampleBuffers.collectSnapshots(
                session.dispatcher.stepDetectorBuffer,
                payload.stepDetectorData,
                stepDetectorDataStart,
                stepDetectorDataEnd,
                setting.getQueryMaxCount(MilalorSettings.MilalorQueryMaxCount.STEP_DETECTOR)
        );

        // then the batteryData data
        long batteryDataStart = timestampFrom;
        long batteryDataEnd = timestampTo;
        if (setting.isSensoryEnabled(MilalorSettings.SensoryType.BATTERY)) {
            batteryDataStart = segment.startUptime;
            batteryDataEnd = segment.endUptime;
        }
        SampleBuffers.collectSnapshots(
                session.dispatcher.batteryBuffer,
                payload.batteryData,
                batteryDataStart,
                batteryDataEnd,
                setting.getQueryMaxCount(MilalorSettings.MilalorQueryMaxCount.BATTERY)
        );

        // then we pull in all the resolutionData data
        SampleBuffers.collectSnapshots(
                session.dispatcher.resolutionBuffer,
                payload.resolutionData,
                segment.startUptime,
                timestampTo,
                setting.getQueryMaxCount(MilalorSettings.MilalorQueryMaxCount.RESOLUTION)
        );

        // and finally the lifecycle events
        SampleBuffers.collectSnapshots(
                session.dispatcher.lifeCycleBuffer,
                payload.lifecycleEvents,
                timestampFrom,
                timestampTo,
                setting.getQueryMaxCount(MilalorSettings.MilalorQueryMaxCount.LIFECYCLE)
        );

        // ---------------------------------------------------------------------------
        // All the Following code is to adjust timing relative to the start time of this segment
        // ---------------------------------------------------------------------------

        // shift the arrays to be relative to the segment start
        SampleBuffers.shiftTimes(segment.startUptime, payload.touchEvents);

        // All lists are shifted only after every query has finished, because the queries compare
        // absolute uptimes. Touch and key lists go through shiftTimes, and all other lists through
        // shiftFirst. Both use segment.startUptime as the origin.
        SampleBuffers.shiftTimes(segment.startUptime, payload.keyEvents);

        SampleBuffers.shiftFirst(segment.startUptime, payload.lifecycleEvents);

        SampleBuffers.shiftFirst(segment.startUptime, payload.accelerometerData);

        SampleBuffers.shiftFirst(segment.startUptime, payload.magneticFieldData);

        SampleBuffers.shiftFirst(segment.startUptime, payload.gyroscopeData);

        SampleBuffers.shiftFirst(segment.startUptime, payload.geomagneticData);

        SampleBuffers.shiftFirst(segment.startUptime, payload.proximityData);

        SampleBuffers.shiftFirst(segment.startUptime, payload.lightData);

        SampleBuffers.shiftFirst(segment.startUptime, payload.pressureData);

        SampleBuffers.shiftFirst(segment.startUptime, payload.ambientTemperatureData);

        SampleBuffers.shiftFirst(segment.startUptime, payload.stepDetectorData);

        SampleBuffers.shiftFirst(segment.startUptime, payload.resolutionData);

        SampleBuffers.shiftFirst(segment.startUptime, payload.batteryData);

        // ---------------------------------------------------------------------------
        // Setup the rest of the Session/Sdk related information for the payload
        // ---------------------------------------------------------------------------

        payload.appToken = session.settings.getAppToken();
        payload.sessionId = session.sessionId;
        payload.platform = session.platform;
        payload.appVersion = session.appVersion;
        payload.uniqueId = String.valueOf(session.uniqueId);
        payload.sdkVersion = "1.14.0";
        payload.sampleRate = session.settings.getSampleRate();
        payload.settingSessionId = session.settings.getSessionId();
        payload.endReason = endReason;
        payload.segmentKind = segmentKind;
        payload.flavor = session.settings.getFlavor().value;
        if (session.sensoryTypes != null) {
            // Each slot position fixes where a sensory type lands in the mask, from ACCELEROMETER
            // at 9 down to GEOMAGNETIC_ROTATION_VECTOR at 0. Moving an entry changes the value
            // that is sent.
            boolean[] array = new boolean[10];
            for (MilalorSettings.SensoryType sensoryType : session.sensoryTypes) {
                switch (sensoryType) {
                    case ACCELEROMETER:           array[9] = true; break;
                    case MAGNETIC_FIELD:          array[8] = true; break;
                    case GYROSCOPE:               array[7] = true; break;
                    case LIGHT:                   array[6] = true; break;
                    case BATTERY:                 array[5] = true; break;
                    case PRESSURE:                array[4] = true; break;
                    case PROXIMITY:               array[3] = true; break;
                    case STEP_DETECTOR:           array[2] = true; break;
                    case AMBIENT_TEMPERATURE:     array[1] = true; break;
                    case GEOMAGNETIC_ROTATION_VECTOR: array[0] = true; break;
                    default: break;
                }
            }
            payload.sensoryMask = SensorBitmask.fromFlags(array);
        }
        if (session.sensorRegistry != null && session.sensorRegistry.sensors != null) {
            // The hardware list has nine slots and its own positions. BATTERY is not an Android
            // Sensor type, so this mask and the one above line up differently.
            boolean[] array = new boolean[9];
            for (Sensor sensor : session.sensorRegistry.sensors) {
                switch (sensor.getType()) {
                    // The array order here is ACCELEROMETER at 8 down to
                    // GEOMAGNETIC_ROTATION_VECTOR at 0. Sensor types not listed are ignored.
                    case Sensor.TYPE_ACCELEROMETER:     array[8] = true; break;
                    case Sensor.TYPE_MAGNETIC_FIELD:    array[7] = true; break;
                    case Sensor.TYPE_GYROSCOPE:         array[6] = true; break;
                    case Sensor.TYPE_LIGHT:             array[5] = true; break;
                    case Sensor.TYPE_PRESSURE:          array[4] = true; break;
                    case Sensor.TYPE_PROXIMITY:         array[3] = true; break;
                    case Sensor.TYPE_STEP_DETECTOR:     array[2] = true; break;
                    case Sensor.TYPE_AMBIENT_TEMPERATURE:    array[1] = true; break;
                    case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR: array[0] = true; break;
                    default: break;
                }
            }
            payload.deviceSensors = SensorBitmask.fromFlags(array);
        }

        // setup segment related information
        payload.segmentName = segment.name;
        payload.label = segment.label;
        payload.userId = segment.userId;
        // An additional id set on the segment wins. Otherwise the default custom id from settings
        // is used, which may itself be null.
        if (segment.additionalId == null) {
            payload.additionalId = session.settings.getCustomId();
        } else {
            payload.additionalId = segment.additionalId;
        }
        payload.segmentCount = segment.segmentIndex;

        // load in all the custom labels
        payload.keyValues = new ArrayList<>();
        // Keys and values are cast to String. Any other type throws out of sendSegment to the
        // caller's catch, and nothing is sent.
        Iterator iterator = segment.keyValues.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            payload.keyValues.add(new String[] { (String) entry.getKey(), (String) entry.getValue() });
        }

        // load in the segment timing information
        payload.timing = new SegmentTiming(
                segment.startTime,
                segment.endTime,
                segment.startUptime - session.startTime,
                segment.endUptime - session.startTime,
                session.sessionOffset
        );

        // set the location data if there is any
        if (segment.config != null) {
            // Location and the four config fields are set only when the segment carries a config.
            // Otherwise they keep their defaults.
            payload.location = new GeoPoint(segment.config.latitude, segment.config.longitude);
            payload.configOne = segment.config.configOne;
            payload.configTwo = segment.config.configTwo;
            payload.configThree = segment.config.configThree;
            payload.configFour = segment.config.configFour;
        }

        payload.isNew = session.isNewUser;

        // ---------------------------------------------------------------------------
        // This section will direct the payload to the destination for network handling
        // ---------------------------------------------------------------------------

        session.settings.getCallback();

        try {
            // check the dedicated networkModule to be valid before sending data to it
            if (session.networkModule == null) {
                // Without a network module the payload built above is dropped with a warning
                // before it is serialized.
                SdkCore.logger.warning("handleSegmentChange_server_sendoff", "milalorNetworkModule is null");
                return;
            }

            // new HashMap
            Map<String, Object> map = new HashMap<>();
            // The outer map carries the serialized payload, gzip compressed and then encoded with
            // Base64.DEFAULT. That flag wraps the encoded text with line breaks.
            map.put("app_token", payload.appToken);
            // Only a flavor whose value equals PRODUCTION's is reported as "prod". Every other
            // flavor is reported as "stage".
            map.put("env", payload.flavor == MilalorSettings.MilalorFlavor.PRODUCTION.value ? "prod" : "stage");
            map.put("sdk_version", payload.sdkVersion);

            // serialize the payload to get ready for sending
            String serializedPayload = session.serializer.serialize(payload.toJson());

            // add the payload as a compressed Base64 string
            map.put("payload", Base64.encodeToString(gzipCompressBuffer(serializedPayload.getBytes()), Base64.DEFAULT));

            // get the size of the touchSegment arrayList
            int size = payload.touchEvents.size();

            // get the touch duration in seconds
            long durationTouch = size >= 2 ? (long)(payload.touchEvents.get(size - 1)[0] - payload.touchEvents.get(0)[0]) / 1000L : 0L;

            // get the duration of the segment in seconds
            long duration = (payload.timing.endTime - payload.timing.startTime) / 1000L;

            // Both durations are whole seconds, truncated. motion_duration compares index 0 of the
            // last and first touch entries, which are Double arrays. Example: 250.0 and 3100.0
            // give 2. With fewer than two touch entries it is 0.
            map.put("platform", 1);
            map.put("user_id", payload.userId);
            // deviceReport and its identity and info parts are read directly. If any of them is
            // null this throws, and the catch below drops the send.
            map.put("device_id", payload.deviceReport.identity.deviceId);
            map.put("session_id", payload.sessionId);
            map.put("seg_count", payload.segmentCount);
            map.put("app_version", payload.appVersion);
            map.put("seg_name", payload.segmentName);
            map.put("seg_duration", duration);
            map.put("cnt_motion", size);
            map.put("motion_duration", durationTouch);
            map.put("model", payload.deviceReport.info.model);
            map.put("is_new", payload.isNew);

            // send this data off to the network thread
            String serializedMap = session.serializer.serialize(map);
            NetworkRequest request = new NetworkRequest(session.networkModule.endpoint, serializedMap);
            Handler networkHandler = session.networkModule.handler;
            // The request is posted to the network module's own handler. This thread does not wait
            // for the result, and a failure there is not seen here.
            networkHandler.sendMessage(Message.obtain(networkHandler, 1, request));

        } catch (Exception ex) {
            SdkCore.logger.error("handleSegmentChange_server_sendoff", ex);
        }
    }


    /**
     * Compress a byte array using the GZip type compressor.
     * @param buffer Uncompressed byte array.
     * @return Compressed byte array.
     */
    private byte[] gzipCompressBuffer(byte[] buffer) {
        try {
            ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
            // close() writes the gzip trailer. The byte array must be taken after it, or the
            // output would be cut short.
            OutputStream outCompressor = new GZIPOutputStream(outBuffer);
            outCompressor.write(buffer);
            outCompressor.close();
            return outBuffer.toByteArray();
        } catch (IOException ex) {
            // IOException is rethrown unchecked, so callers see a RuntimeException.
            throw new RuntimeException(ex);
        }
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public final void handleMessage(Message msg) {
        // Any exception from a message is logged here, and that message is dropped. The looper
        // keeps running.
        try {
            // ignore all messages once the session is gone or released
            if (session == null || !session.active) return;

            // if session.settings is null, then we should warning and return out of this send
            if (session.settings == null) {
                // With no settings, every message is ignored, including release.
                SdkCore.logger.warning("Handler", "Settings is null");
                return;
            }

            // now start handling all the messages that come into the thread
            switch (msg.what) {

                // ---------------------------------------------------------------------------
                // release: stops the session and clears all pending messages
                // ---------------------------------------------------------------------------

                case 11: {
                    // Release sets active to false and clears the queue. That cancels scheduled
                    // touch and tracking checks. Segments still open at this point are not sent.
                    SdkCore.logger.debug("Handler", "ON_RELEASE");

                    // stop all async events from functioning
                    session.active = false;

                    // empties out the handler
                    removeCallbacksAndMessages(null);
                    break;
                }


                // ---------------------------------------------------------------------------
                // start: runs the initial root, detector and touch segment checks
                // ---------------------------------------------------------------------------

                case 1: {
                    SdkCore.logger.info("Handler", "Milalor SDK Initialized");
                    SdkCore.logger.info("Handler", "SDK Version = %s, AppToken = %s", "1.14.0", session.settings.getAppToken());
                    if (session.settings.getCustomId() != null) {
                        SdkCore.logger.info("Handler", "DefaultAdditionalId = %s", session.settings.getCustomId());
                    }

                    // this checks whether the device report and its detector were set up
                    if (session.deviceReport != null && session.deviceReport.detector != null) {

                        // now perform the root check
                        try {
                            // A failing root check is logged and does not stop the detector or
                            // touch check below.
                            boolean isRooted = session.rootDetector.isRooted();
                            session.deviceReport.identity.rooted = isRooted;
                            SdkCore.logger.debug("Handler-root", "isRooted = %s", isRooted);
                        } catch (Exception ex) {
                            SdkCore.logger.error("Handler-root", ex);
                        }

                        // this runs the detector
                        try {
                            SdkCore.logger.debug("Handler", "MilalorDetector Launched");
                            DetectorProbe detectorProbe = new DetectorProbe();
                            session.deviceReport.detector.register(detectorProbe);
                            DetectorProbe.release();
                            SdkCore.logger.debug("Handler", "MilalorDetector Complete");
                        } catch (Exception ex) {
                            SdkCore.logger.error("Handler", ex);
                        }

                        // set up the touch segment check
                        try {
                            // first determine is this a new user, get an instance of sharedPreferences
                            SharedPreferences sharedPref = null;
                            Reference applicationRef = session.applicationRef;
                            Context context;
                            // The application reference may be unset or cleared. Without a context
                            // the user is treated as new.
                            if (applicationRef != null) {
                                context = (Application) applicationRef.get();
                            } else {
                                context = null;
                            }
                            if (context != null) {
                                sharedPref = context.getApplicationContext().getSharedPreferences("Milalor_temp_shared_preferences", Context.MODE_PRIVATE);
                            }
                            // if this key doesn't exist, they are new
                            if (sharedPref != null) {
                                // A user counts as new until the "touch_checked" key has been
                                // written by a touch check.
                                session.isNewUser = !sharedPref.contains("touch_checked");
                            }
                            else {
                                session.isNewUser = true;
                                SdkCore.logger.debug("Handler", "sharedPref = null for TouchSegment check.");
                            }
                            SdkCore.logger.debug("Handler", "is_new = %s", session.isNewUser);

                            // this will trigger the touch segment check if not disabled
                            SdkCore.logger.debug("Handler", "isTouchSegmentDisabled = %s", session.settings.isTouchSegmentDisabled());
                            SdkCore.logger.debug("Handler", "getTouchSegmentDurationMillis = %s", session.settings.getPollInterval());
                            if (!session.settings.isTouchSegmentDisabled()) {
                                // The first touch check runs after the configured touch duration.
                                sendEmptyMessageDelayed(16, session.settings.getPollInterval());
                            }
                        } catch (Exception ex) {
                            SdkCore.logger.error("Handler", ex);
                        }

                    } else {
                        // warn the developer that the correct data was not captured by the session
                        SdkCore.logger.warning("Handler", "MilalorMetaData failed to initialize!");
                    }
                    break;
                }


                // ---------------------------------------------------------------------------
                // touch check: once a touch was recorded a TOUCH segment is sent,
                // otherwise the check is scheduled again
                // ---------------------------------------------------------------------------

                case 16: {
                    SdkCore.logger.verbose("Handler", "TOUCH_CHECK");

                    // A touchUptime of 0 means no touch has been recorded yet. The check then
                    // reschedules itself at the same interval until a touch arrives or the session
                    // is released.
                    if (session.firstEventTime != 0L) {

                        // save a touch check sharedPref
                        try {
                            SharedPreferences sharedPref = null;
                            Reference applicationRef = session.applicationRef;
                            Context context;
                            if (applicationRef != null) {
                                context = (Application) applicationRef.get();
                            } else {
                                context = null;
                            }
                            if (context != null) {
                                sharedPref = context.getApplicationContext().getSharedPreferences("Milalor_temp_shared_preferences", Context.MODE_PRIVATE);
                            }
                            if (sharedPref != null) {
                                // apply() writes asynchronously. The key marks the user as not new
                                // on later starts.
                                sharedPref.edit().putBoolean("touch_checked", true).apply();
                            }
                        } catch (Exception ex) {
                            SdkCore.logger.error("Handler", ex);
                        }


                        // create a new segment only for a touch event
                        Segment segment = new Segment("TOUCH", session.currentUserId, session.idFactory.nextString(), session.deviceReport, new ConfigHolder(session.sdkConfig));
                        // Once a touch is seen, one TOUCH segment is sent and the check is not
                        // scheduled again.
                        touchSegment(segment);
                    } else {
                        sendEmptyMessageDelayed(16, session.settings.getPollInterval());
                    }
                    break;
                }


                // ---------------------------------------------------------------------------
                // set user id
                // ---------------------------------------------------------------------------

                case 12: {
                    SdkCore.logger.debug("Handler", "SET_USER_ID");

                    // first ensure that there is either an active segment or a tracking segment.
                    final boolean hasSegment = session.activeSegment != null;
                    final boolean hasTracking = session.trackingSegment != null;
                    if (!hasSegment && !hasTracking) {
                        SdkCore.logger.warning("Handler", "setUserId() ignored due to not having an active Segment.");
                        break;
                    }

                    boolean hadUserId = false;
                    // A null id fails instanceof, so clearing the user id is not possible through
                    // this message.
                    if (!(msg.obj instanceof String)) {
                        SdkCore.logger.warning("Handler", "userId object must be String");
                        break;
                    }
                    String userId = (String) msg.obj;

                    // if this has a active segment, set the new user ID
                    if (hasSegment) {
                        session.activeSegment.userId = userId;
                        SdkCore.logger.info("Handler", "UserId for Segment %s = %s", String.valueOf(session.activeSegment.getId()), String.valueOf(session.activeSegment.userId));
                        hadUserId = true;
                    }

                    // if this has a tracking segment, set the new user ID
                    if (hasTracking) {
                        // check that the userId was not already set for tracking!
                        if (session.trackingSegment.userId == null) {
                            session.trackingSegment.userId = userId;
                            SdkCore.logger.info("Handler", "Set UserId for Tracking Segment = %s", userId);
                            hadUserId = true;
                        } else {
                            SdkCore.logger.warning("Handler", "UserId was already set, end then begin Tracking with the new UserId.");
                        }
                    }

                    // now create a temporary user segment to set the user information to
                    if (userId != null && hadUserId) {
                        // check if this UserId is not already set somewhere
                        if (session.currentUserId == null || !session.currentUserId.equals(userId)) {

                            // if so we will now set the new user id
                            session.currentUserId = userId;

                            // create a new segment only for the here and now session
                            Segment userSegment = new Segment("USERID", userId, session.idFactory.nextString(), session.deviceReport, new ConfigHolder(session.sdkConfig));
                            long currentTimeMillis = System.currentTimeMillis();
                            long currentUptimeMillis = SystemClock.uptimeMillis();
                            userSegment.startTime = currentTimeMillis;
                            userSegment.startUptime = currentUptimeMillis;

                            // sending the userId Segment off for handling
                            SdkCore.logger.info("Handler", "handle USERID Segment for UserId = %s", String.valueOf(userSegment.userId));
                            // The USERID segment starts and ends at the same instant, so its query
                            // windows cover only that moment. It never becomes active.
                            sendSegment(userSegment, currentTimeMillis, currentUptimeMillis, 1, 2);
                        }
                    }
                    break;
                }


                // ---------------------------------------------------------------------------
                // set additional id
                // ---------------------------------------------------------------------------

                case 13: {
                    SdkCore.logger.debug("Handler", "SET_ADDITIONAL_ID");

                    // first ensure that there is either an active segment or a tracking segment.
                    final boolean hasSegment = session.activeSegment != null;
                    final boolean hasTracking = session.trackingSegment != null;
                    if (!hasSegment && !hasTracking) {
                        SdkCore.logger.warning("Handler", "setAdditionalId() ignored due to not having an active Segment.");
                        break;
                    }

                    if (!(msg.obj instanceof String)) {
                        SdkCore.logger.warning("Handler", "AdditionalId object must be String");
                        break;
                    }
                    String additionalId = (String) msg.obj;

                    // if this has a active segment, set the new additional ID
                    if (hasSegment) {
                        // Unlike the user id, the additional id overwrites whatever the segments
                        // already hold.
                        session.activeSegment.additionalId = additionalId;
                        SdkCore.logger.info("Handler", "AdditionalId for Segment %s = %s", String.valueOf(session.activeSegment.getId()), session.activeSegment.additionalId);
                    }

                    // if this has a tracking segment, set the new additional ID
                    if (hasTracking) {
                        session.trackingSegment.additionalId = additionalId;
                        SdkCore.logger.info("Handler", "AdditionalId for Tracking Segment = %s", additionalId);
                    }
                    break;
                }


                // ---------------------------------------------------------------------------
                // set key value
                // ---------------------------------------------------------------------------

                case 10: {
                    SdkCore.logger.debug("Handler", "SET_KEY_VALUE");

                    // first ensure that there is either an active segment or a tracking segment.
                    final boolean hasSegment = session.activeSegment != null;
                    final boolean hasTracking = session.trackingSegment != null;
                    if (!hasSegment && !hasTracking) {
                        SdkCore.logger.warning("Handler", "setKeyValue() ignored due to not having an active Segment.");
                        break;
                    }

                    // now pull the key value pair
                    String[] pair = (String[]) msg.obj;

                    // if this has a active segment, add the key value
                    if (hasSegment) {
                        // msg.obj must be a String array with at least two entries. Anything else
                        // throws into the outer catch.
                        session.activeSegment.putKeyValue(pair[0], pair[1]);
                        SdkCore.logger.info("Handler", "KeyValues for Segment %s = [%s,%s]", String.valueOf(session.activeSegment.getId()), pair[0], pair[1]);
                    }

                    // if this has a tracking segment, add the key value
                    if (hasTracking) {
                        session.trackingSegment.putKeyValue(pair[0], pair[1]);
                        SdkCore.logger.info("Handler", "KeyValues for Tracking Segment = [%s,%s]", pair[0], pair[1]);
                    }
                    break;
                }


                // ---------------------------------------------------------------------------
                // begin tracking
                // ---------------------------------------------------------------------------

                case 7: {

                    // if we reached the max of tracking segments, bail out
                    if (session.maxTrackingReached) {
                        // Tracking shares segmentCounter and getMaxSegments with normal segments,
                        // so both draw from one count.
                        SdkCore.logger.info("Handler", "MaxTrackingSegment of %s reached!", session.settings.getMaxSegments());
                        break;
                    }

                    // check if there is a tracking segment already started, if so then bail out
                    if (session.trackingSegment != null) {
                        SdkCore.logger.notice("Handler", "beginTracking() was called while already tracking, ignoring call!");
                        break;
                    }

                    // get the segment and all the time stamps
                    Segment segment = (Segment) msg.obj;
                    final long thisTimeMillis = System.currentTimeMillis();
                    final long thisUptimeMillis = SystemClock.uptimeMillis();

                    // increment the counter
                    session.segmentCounter++;

                    // this is a limited count of segments, have we reached the count?
                    if (session.settings.getMaxSegments() > -1) {
                        if (session.settings.getMaxSegments() < session.segmentCounter) {

                            // yes we reached the maximum, end the segment and bail out
                            if (session.trackingSegment != null) {
                                SdkCore.logger.info("Handler", "Ending Tracking last segment");
                                sendSegment(session.trackingSegment, System.currentTimeMillis(), SystemClock.uptimeMillis(), 2, 1);
                                session.trackingSegment = null;
                            }
                            SdkCore.logger.info("Handler", "MaxTrackingSegment of %s reached!", session.settings.getMaxSegments());
                            session.maxTrackingReached = true;
                            break;
                        }

                        // tell the user for the tracking
                        if (segment.userId == null) {
                            SdkCore.logger.info("Handler", "Begin Tracking [%s/%s]", session.segmentCounter, session.settings.getMaxSegments());
                        } else {
                            SdkCore.logger.info("Handler", "Begin Tracking userId = %s [%s/%s]", segment.userId, session.segmentCounter, session.settings.getMaxSegments());
                        }

                    } else {
                        // there are no restrictions, just track it
                        if (segment.userId == null) {
                            SdkCore.logger.info("Handler", "Begin Tracking");
                        } else {
                            SdkCore.logger.info("Handler", "Begin Tracking userId = %s", segment.userId);
                        }

                    }

                    // we will now set the tracking segment to be worked on from now
                    segment.setTimes(thisTimeMillis, thisUptimeMillis);
                    segment.segmentIndex = session.segmentCounter;
                    // The index comes from the shared counter. The first tracking check is
                    // scheduled after the connect timeout, and each check reschedules the next.
                    session.trackingSegment = segment;

                    // send a delayed message to check
                    sendMessageDelayed(Message.obtain(this, 8), session.settings.getConnectTimeout());

                    // check user id
                    if (segment.userId != null) {

                        // check if this UserId is not already set somewhere
                        if (session.currentUserId == null || !session.currentUserId.equals(segment.userId)) {

                            // if so we will now set the new user id
                            session.currentUserId = segment.userId;

                            // create a new segment only for the here and now session
                            Segment userSegment = new Segment("USERID", session.currentUserId, session.idFactory.nextString(), session.deviceReport, new ConfigHolder(session.sdkConfig));
                            // Same rule as for the user id message: a USERID segment is sent only
                            // when the tracking user differs from the current user.
                            long currentTimeMillis = System.currentTimeMillis();
                            long currentUptimeMillis = SystemClock.uptimeMillis();
                            userSegment.startTime = currentTimeMillis;
                            userSegment.startUptime = currentUptimeMillis;

                            // sending the userId Segment off for handling
                            SdkCore.logger.info("Handler", "handle USERID Segment for UserId = %s", String.valueOf(userSegment.userId));
                            sendSegment(userSegment, currentTimeMillis, currentUptimeMillis, 1, 2);
                        }
                    }

                    break;
                }


                // ---------------------------------------------------------------------------
                // tracking check: runs at intervals while a tracking segment is active
                // ---------------------------------------------------------------------------

                case 8: {
                    SdkCore.logger.verbose("Handler", "TRACKING_CHECK");

                    // if tracking is null then it most likely ended some other way, so just bail
                    if (session.trackingSegment == null) break;

                    // next we need to check whether we need to split the segment
                    int endReason = 0;
                    // set the time of this check
                    final long thisTimeMillis = System.currentTimeMillis();
                    final long thisUptimeMillis = SystemClock.uptimeMillis();

                    // first determine the duration we have on the segment
                    if (thisUptimeMillis - session.trackingSegment.startUptime >= session.settings.getSessionTimeout()) {
                        SdkCore.logger.debug("Handler", "Tracking Condition met = Duration");
                        endReason = 4;
                    }

                    // now to determine the count of samples in this segment
                    else {
                        long count = SampleBuffers.countInRange(
                                session.dispatcher.motionBuffer,
                                session.trackingSegment.startUptime,
                                thisUptimeMillis,
                                session.settings.getBatchSize()
                        );

                        // countInRange is capped at the batch size. Example: with a batch size of
                        // 200, reaching 200 touch samples since the start splits with end reason
                        // 3.
                        if (count >= session.settings.getBatchSize()) {
                            SdkCore.logger.debug("Handler", "Tracking Condition met = Amount");
                            endReason = 3;
                        }
                    }

                    // if any conditions have been met, enable the endtime as this point and launch the next segment
                    if (endReason != 0) {

                        // increment the counter because it's a new segment
                        session.segmentCounter++;

                        // create new segment, allowing the existing one to be sent off for processing in the network core
                        Segment segment = new Segment(session.trackingSegment.name, session.trackingSegment.userId, session.idFactory.nextString(), session.deviceReport, new ConfigHolder(session.sdkConfig));
                        // The next tracking segment starts at the instant the current one ends. It
                        // copies the name and user id of the current one.
                        segment.setTimes(thisTimeMillis, thisUptimeMillis);
                        segment.segmentIndex = session.segmentCounter;

                        // sending the current tracking segment for handling.
                        sendSegment(session.trackingSegment, thisTimeMillis, thisUptimeMillis, endReason, 1);

                        // now set the current tracking segment to this new segment that we have created
                        session.trackingSegment = segment;
                    }
                    // check again after X amount of time
                    sendMessageDelayed(Message.obtain(this, 8), session.settings.getConnectTimeout());

                    break;
                }


                // ---------------------------------------------------------------------------
                // end tracking
                // ---------------------------------------------------------------------------

                case 9: {

                    if (session.trackingSegment == null) {
                        SdkCore.logger.notice("Handler", "End Tracking called without an active tracking segment.");
                        break;
                    }

                    // remove all future tracking timers tho!
                    removeMessages(8);

                    // The pending tracking check was removed just above, so no split can run after
                    // this end. End reason 2 is used when this segment's index has reached the
                    // maximum.
                    int endReason = 1;

                    // end this current tracking segment
                    if (session.settings.getMaxSegments() > -1 && session.settings.getMaxSegments() <= session.trackingSegment.segmentIndex) {
                        SdkCore.logger.info("Handler", "Ending last tracking segment");
                        endReason = 2;
                    } else {
                        SdkCore.logger.info("Handler", "Segment tracking ended.");
                    }
                    sendSegment(session.trackingSegment, System.currentTimeMillis(), SystemClock.uptimeMillis(), endReason, 1);
                    session.trackingSegment = null;

                    break;
                }


                // ---------------------------------------------------------------------------
                // begin segment
                // ---------------------------------------------------------------------------

                case 5: {
                    beginSegment((Segment) msg.obj);
                    break;
                }


                // ---------------------------------------------------------------------------
                // end segment
                // ---------------------------------------------------------------------------

                case 6: {
                    endSegment();
                    break;
                }


                // ---------------------------------------------------------------------------
                // begin and immediately end a segment
                // ---------------------------------------------------------------------------

                case 14: {
                    // When beginSegment bails out at the limit, it has already cleared the active
                    // segment, so endSegment only logs.
                    Segment segment = (Segment) msg.obj;
                    beginSegment(segment);
                    endSegment();
                    break;
                }


                // ---------------------------------------------------------------------------
                // change app token: changes the appToken and starts a clean segmentPayload for this new AppToken
                // ---------------------------------------------------------------------------

                case 15: {
                    SdkCore.logger.debug("Handler", "CHANGE_APP_TOKEN");

                    // A null token fails instanceof and is rejected.
                    if (!(msg.obj instanceof String)) {
                        SdkCore.logger.warning("Handler", "newAppToken object must be String");
                        break;
                    }
                    final String newAppToken = (String) msg.obj;

                    // the token may only change while no segment or tracking segment is active
                    final boolean hasSegment = session.activeSegment != null;
                    final boolean hasTracking = session.trackingSegment != null;
                    // The token changes only while neither a segment nor tracking is open.
                    if (!hasSegment && !hasTracking) {

                        // first set the new AppToken
                        session.settings.setAppToken(newAppToken);
                        SdkCore.logger.info("Handler", "AppToken is now changed to = %s", session.settings.getAppToken());

                        // lastly, make a clean segment for this app token so that the user can change this with a clean segment first
                        session.segmentCounter = 0;
                        SdkCore.logger.debug("Handler", "segmentCounter reset to = %d", 0);

                        // overall start a clean segment here with the new app token if we are not in debug mode
                        if (!session.settings.getDebugMode()) {
                            // Outside debug mode, an unnamed segment is begun and ended at once.
                            // With the counter just reset, it gets index 1.
                            beginSegment(new Segment(session.idFactory.nextString(), session.deviceReport, new ConfigHolder(session.sdkConfig)));
                            endSegment();
                        }
                    } else {
                        SdkCore.logger.warning("Handler", "changeAppToken() to = %s, ignored due to having an active Segment,\n" +
                                "please call endTracking()/endSegment() before trying to change AppToken.", newAppToken);
                        break;
                    }
                    break;
                }


                // Unknown message codes are ignored.
                default:
                    break;
            }
        } catch (Exception ex) {
            SdkCore.logger.error("Handler", ex);
        }
    }
}
