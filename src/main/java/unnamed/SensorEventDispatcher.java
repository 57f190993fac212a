/*
 * Records input, lifecycle and hardware sensor events into fixed-size ring buffers, one per kind
 * of event. The constructor always creates the key, touch, lifecycle, resolution and battery
 * buffers. It creates a sensor buffer only for each sensor type the registry lists, and the rest
 * stay null. Every handler writes the same way: it takes the slot after index modulo the array
 * length, locks that slot's object, overwrites its fields in place and then stores the slot number
 * as the buffer's index, so index names the slot written last. Callers of the sensor handlers must
 * pass a buffer whose items match the sample type that handler casts to.
 */
package unnamed;

import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.milalor.mobile.sdk.MilalorSettings;
import com.milalor.mobile.sdk.MilalorSettings.MilalorQueryMaxCount;

public final class SensorEventDispatcher {
    public final Logger logger = Defaults.getLogger("DataManager");
    public final MilalorSettings settings;
    /**
     * Created unconditionally, so the key, touch and lifecycle handlers use them without null
     * checks.
     */
    public final SensorBuffer keysBuffer, motionBuffer, lifeCycleBuffer,
            resolutionBuffer, batteryBuffer;
    /**
     * Left null unless the registry lists a sensor of the matching type; they are not final
     * because they are assigned inside the loop's switch.
     */
    public SensorBuffer accelerometerBuffer, magneticFieldBuffer,
            pressureBuffer, lightBuffer,
            proximityBuffer, ambientTemperatureBuffer, stepDetectorBuffer,
            geomagneticRotationVectorBuffer, gyroscopeBuffer;
    public final DeviceInfo deviceInfo;

    public SensorEventDispatcher(final SensorRegistry sensorRegistry,
                                 final DeviceInfo deviceInfo,
                                 final MilalorSettings settings) {
        this.deviceInfo = deviceInfo;
        this.settings = settings;
        // Each capacity is twice the query max count for that kind from settings, but never below
        // a floor: a max count of 30 gives max(100, 60) = 100 slots, and 80 gives 160.
        lifeCycleBuffer = new SensorBuffer(
                "LifeCycle", LifecycleMessage.class,
                Math.max(100, 2 * settings.getQueryMaxCount(MilalorQueryMaxCount.LIFECYCLE)));
        resolutionBuffer = new SensorBuffer(
                "Resolution", ConfigHolder.class,
                Math.max(100, 2 * settings.getQueryMaxCount(MilalorQueryMaxCount.RESOLUTION)));

        // Touch has the largest floor, 20000, and each move event takes one slot per pointer.
        motionBuffer = new SensorBuffer(
                "Motion", TouchSample.class,
                Math.max(20000, 2 * settings.getQueryMaxCount(MilalorQueryMaxCount.MOTION)));
        // at least 10k buffer entries
        keysBuffer = new SensorBuffer(
                "Keys", KeySample.class,
                Math.max(10000, 2 * settings.getQueryMaxCount(MilalorQueryMaxCount.KEYS)));
        batteryBuffer = new SensorBuffer(
                "BatteryChange", ScalarSample.class,
                Math.max(100, 2 * settings.getQueryMaxCount(MilalorQueryMaxCount.BATTERY)));

        // A null registry, a null list or an empty list leaves every sensor buffer null.
        if (sensorRegistry != null && sensorRegistry.sensors != null && !sensorRegistry.sensors.isEmpty()) {
            for (final Sensor sensor : sensorRegistry.sensors) {
                // Types without a case are ignored; if two sensors share a type, the later one
                // replaces the earlier one's buffer with a newly created one.
                switch (sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        accelerometerBuffer = new SensorBuffer(
                                "Accelerometer", FloatSample.class,
                                Math.max(100, 2 * settings
                                        .getQueryMaxCount(MilalorQueryMaxCount.ACCELEROMETER)));
                        break;
                    case Sensor.TYPE_MAGNETIC_FIELD:
                        magneticFieldBuffer = new SensorBuffer(
                                "MagneticField", FloatSample.class,
                                Math.max(100, 2 * settings
                                        .getQueryMaxCount(MilalorQueryMaxCount.MAGNETIC_FIELD)));
                        break;
                    case Sensor.TYPE_GYROSCOPE:
                        gyroscopeBuffer = new SensorBuffer(
                                "Gyroscope", FloatSample.class,
                                Math.max(100, 2 * settings
                                        .getQueryMaxCount(MilalorQueryMaxCount.GYROSCOPE)));
                        break;
                    case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                        geomagneticRotationVectorBuffer = new SensorBuffer(
                                "GeomagneticRotationVector", FloatSample.class,
                                Math.max(100, 2 * settings
                                        .getQueryMaxCount(
                                                MilalorQueryMaxCount.GEOMAGNETIC_ROTATION_VECTOR)));
                        break;
                    case Sensor.TYPE_LIGHT:
                        lightBuffer = new SensorBuffer(
                                "Light", ScalarSample.class,
                                Math.max(100, 2 * settings.getQueryMaxCount(MilalorQueryMaxCount.LIGHT)));
                        break;
                    case Sensor.TYPE_AMBIENT_TEMPERATURE:
                        ambientTemperatureBuffer = new SensorBuffer(
                                "AmbientTemperature", ScalarSample.class,
                                Math.max(100, 2 * settings
                                        .getQueryMaxCount(MilalorQueryMaxCount.AMBIENT_TEMPERATURE)));
                        break;
                    case Sensor.TYPE_PRESSURE:
                        pressureBuffer = new SensorBuffer(
                                "Pressure", ScalarSample.class,
                                Math.max(100, 2 * settings
                                        .getQueryMaxCount(MilalorQueryMaxCount.PRESSURE)));
                        break;
                    case Sensor.TYPE_PROXIMITY:
                        proximityBuffer = new SensorBuffer(
                                "Proximity", ScalarSample.class,
                                Math.max(100, 2 * settings
                                        .getQueryMaxCount(MilalorQueryMaxCount.PROXIMITY)));
                        break;
                    case Sensor.TYPE_STEP_DETECTOR:
                        stepDetectorBuffer = new SensorBuffer(
                                "StepDetector", StepSample.class,
                                Math.max(100, 2 * settings
                                        .getQueryMaxCount(MilalorQueryMaxCount.STEP_DETECTOR)));
                        break;
                }
            }
        }
    }

    public final void onKeyEvent(final KeyEvent keyEvent) {
        // A null event is ignored.
        if (keyEvent == null) {
            return;
        }
        // action codes: 1 = down, 2 = up
        int action;
        switch (keyEvent.getAction()) {
            case KeyEvent.ACTION_DOWN:
                action = 1;
                break;
            case KeyEvent.ACTION_UP:
                action = 2;
                break;
            // Any other action, such as ACTION_MULTIPLE, records nothing.
            default:
                return;
        }

        // Only timing, source and device are kept; the key code is never read.
        int device = keyEvent.getDeviceId();
        int originType = keyEvent.getSource();

        // write into the next slot of the ring buffer
        final int idx = (keysBuffer.index + 1) % keysBuffer.items.length;
        // Locks the slot object rather than the buffer, so every slot must be non-null, and items
        // must really be a KeySample[] or the casts below throw ClassCastException.
        synchronized (keysBuffer.items[idx]) {

            ((KeySample[]) keysBuffer.items)[idx].action = action;
            ((KeySample[]) keysBuffer.items)[idx].downTime = keyEvent.getDownTime();
            ((KeySample[]) keysBuffer.items)[idx].timestamp = keyEvent.getEventTime();
            ((KeySample[]) keysBuffer.items)[idx].source = originType;
            ((KeySample[]) keysBuffer.items)[idx].deviceId = device;
            // index moves only after all of the slot's fields have been written.
            keysBuffer.index = idx;
            // The message is built only when verbose logging is enabled.
            if (Defaults.isLoggable(MilalorSettings.LogLevel.VERBOSE.priority)) {
                logger.verbose("dispatchKey", "%s%s(%s)",
                        keysBuffer.name, keysBuffer.items[idx].toString(), keysBuffer.index);
            }
        }
    }

    public final void onMotionEvent(final MotionEvent motionEvent) {
        int action;
        // getActionMasked strips the pointer index bits, so a POINTER_DOWN matches its case
        // whichever pointer caused it.
        final int buttonAction = motionEvent.getActionMasked();
        switch (buttonAction) {
            case MotionEvent.ACTION_DOWN:
                action = MotionAction.DOWN.code;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                action = MotionAction.POINTER_DOWN.code;
                break;
            case MotionEvent.ACTION_MOVE:
            // An OUTSIDE event is stored with the move code.
            case MotionEvent.ACTION_OUTSIDE:
                action = MotionAction.MOVE.code;
                break;
            case MotionEvent.ACTION_UP:
                action = MotionAction.UP.code;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                action = MotionAction.POINTER_UP.code;
                break;
            // CANCEL, hover, scroll and all other actions record nothing.
            default:
                return;
        }

        int device = motionEvent.getDeviceId();
        int originType = motionEvent.getSource();

        // A down or up concerns one pointer, which getActionIndex identifies, while a move can
        // change every pointer and so is recorded per pointer in the other branch.
        if (action != MotionAction.MOVE.code) {
            // record only the pointer this action belongs to
            final int pi = motionEvent.getActionIndex();
            final int idx = (motionBuffer.index + 1) % motionBuffer.items.length;
            // Pressure is capped at 1, so a reading of 1.3 is stored as 1.0; getEventTime and
            // getDownTime are in the SystemClock.uptimeMillis time base.
            synchronized (motionBuffer.items[idx]) {

                ((TouchSample[]) motionBuffer.items)[idx].action = action;
                ((TouchSample[]) motionBuffer.items)[idx].downTime = motionEvent.getDownTime();
                ((TouchSample[]) motionBuffer.items)[idx].timestamp = motionEvent.getEventTime();
                ((TouchSample[]) motionBuffer.items)[idx].x = motionEvent.getX(pi);
                ((TouchSample[]) motionBuffer.items)[idx].y = motionEvent.getY(pi);
                ((TouchSample[]) motionBuffer.items)[idx].size = motionEvent.getSize(pi);
                ((TouchSample[]) motionBuffer.items)[idx].pressure = Math.min(motionEvent.getPressure(pi), 1f);
                ((TouchSample[]) motionBuffer.items)[idx].orientation = motionEvent.getOrientation(pi);
                ((TouchSample[]) motionBuffer.items)[idx].pointerId = motionEvent.getPointerId(pi);
                ((TouchSample[]) motionBuffer.items)[idx].source = originType;
                ((TouchSample[]) motionBuffer.items)[idx].toolType = motionEvent.getToolType(pi);
                ((TouchSample[]) motionBuffer.items)[idx].deviceId = device;
                motionBuffer.index = idx;
                if (Defaults.isLoggable(MilalorSettings.LogLevel.VERBOSE.priority)) {
                    logger.verbose("dispatchTouch", "%s%s(%s)",
                            motionBuffer.name, motionBuffer.items[idx].toString(), motionBuffer.index);
                }
            }
        } else {
            // move events record every pointer
            for (int pi = 0, pc = motionEvent.getPointerCount(); pi < pc; pi++) {
                // Each pointer takes its own slot, so a three-finger move fills three consecutive
                // slots with the same timestamp and downTime; only the current coordinates are
                // stored, not the event's batched historical samples.
                final int idx = (motionBuffer.index + 1) % motionBuffer.items.length;
                // Uses the same slot lock and casts as the single-pointer branch, and index
                // advances once per pointer.
                synchronized (motionBuffer.items[idx]) {

                    ((TouchSample[]) motionBuffer.items)[idx].action = action;
                    ((TouchSample[]) motionBuffer.items)[idx].downTime = motionEvent.getDownTime();
                    ((TouchSample[]) motionBuffer.items)[idx].timestamp = motionEvent.getEventTime();
                    ((TouchSample[]) motionBuffer.items)[idx].x = motionEvent.getX(pi);
                    ((TouchSample[]) motionBuffer.items)[idx].y = motionEvent.getY(pi);
                    ((TouchSample[]) motionBuffer.items)[idx].size = motionEvent.getSize(pi);
                    ((TouchSample[]) motionBuffer.items)[idx].pressure = Math.min(motionEvent.getPressure(pi), 1f);
                    ((TouchSample[]) motionBuffer.items)[idx].orientation = motionEvent.getOrientation(pi);
                    ((TouchSample[]) motionBuffer.items)[idx].pointerId = motionEvent.getPointerId(pi);
                    ((TouchSample[]) motionBuffer.items)[idx].source = originType;
                    ((TouchSample[]) motionBuffer.items)[idx].toolType = motionEvent.getToolType(pi);
                    ((TouchSample[]) motionBuffer.items)[idx].deviceId = device;
                    motionBuffer.index = idx;
                    if (Defaults.isLoggable(MilalorSettings.LogLevel.VERBOSE.priority)) {
                        logger.verbose("dispatchTouch", "%s%s(%s)",
                                motionBuffer.name, motionBuffer.items[idx].toString(), motionBuffer.index);
                    }
                }
            }
        }
    }

    /**
     * Records a step with the current SystemClock.uptimeMillis() as its only data, since no sensor
     * event is passed in; target's items must be a StepSample[].
     */
    public final void onStepDetected(final SensorBuffer target) {
        final int idx = (target.index + 1) % target.items.length;
        synchronized (target.items[idx]) {
            ((StepSample[]) target.items)[idx].timestamp = SystemClock.uptimeMillis();
            target.index = idx;
            if (Defaults.isLoggable(MilalorSettings.LogLevel.VERBOSE.priority)) {
                logger.verbose("onSensorChanged", "%s%s(%s)",
                        target.name, target.items[idx].toString(), idx);
            }
        }
    }

    /**
     * Stores one float with the current uptime as its time; target's items must be a
     * ScalarSample[], as in the light, pressure, proximity, ambient temperature and battery
     * buffers.
     */
    public final void onScalarSensorChanged(final SensorBuffer target,
                                            final float scalar) {
        // A null target throws here, so callers must not pass the buffer of a sensor type the
        // registry lacked, which stays null.
        final int idx = (target.index + 1) % target.items.length;
        synchronized (target.items[idx]) {
            ((ScalarSample[]) target.items)[idx].timestamp = SystemClock.uptimeMillis();
            ((ScalarSample[]) target.items)[idx].value = scalar;
            target.index = idx;
            if (Defaults.isLoggable(MilalorSettings.LogLevel.VERBOSE.priority)) {
                logger.verbose("onSensorChanged", "%s%s(%s)",
                        target.name, target.items[idx].toString(), idx);
            }
        }
    }

    /**
     * Stores a three-axis reading with the current uptime as its time, not a time taken from the
     * sensor; target's items must be a FloatSample[], as in the accelerometer, magnetic field,
     * gyroscope and geomagnetic rotation vector buffers.
     */
    public final void onVectorSensorChanged(final SensorBuffer target,
                                            final float x, final float y, final float z) {
        final int idx = (target.index + 1) % target.items.length;
        synchronized (target.items[idx]) {
            ((FloatSample[]) target.items)[idx].timestamp = SystemClock.uptimeMillis();
            ((FloatSample[]) target.items)[idx].valueX = x;
            ((FloatSample[]) target.items)[idx].valueY = y;
            ((FloatSample[]) target.items)[idx].valueZ = z;
            target.index = idx;
            if (Defaults.isLoggable(MilalorSettings.LogLevel.VERBOSE.priority)) {
                logger.verbose("onSensorChanged", "%s%s(%s)",
                        target.name, target.items[idx].toString(), idx);
            }
        }
    }

    /**
     * The slot keeps its own object, which is handed to ev.copyTo as the destination; ev itself is
     * never stored in the array.
     */
    public final void onLifeCycleChanged(final LifecycleMessage ev) {
        final int idx = (lifeCycleBuffer.index + 1) % lifeCycleBuffer.items.length;
        synchronized (lifeCycleBuffer.items[idx]) {
            ev.copyTo(((LifecycleMessage[]) lifeCycleBuffer.items)[idx]);
            lifeCycleBuffer.index = idx;
            if (Defaults.isLoggable(MilalorSettings.LogLevel.VERBOSE.priority)) {
                logger.verbose("onLifeCycleChanged", "%s%s(%s)",
                        lifeCycleBuffer.name, lifeCycleBuffer.items[idx].toString(), lifeCycleBuffer.index);
            }
        }
    }
}
