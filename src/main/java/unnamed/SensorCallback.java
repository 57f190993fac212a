/*
 * Receives sensor events from SensorManager and battery broadcasts, and routes each into the
 * matching buffer of SensorEventDispatcher. Three-axis sensors pass their first three values,
 * single-value sensors pass their first, and step events only mark a step. Battery changes are
 * stored as a percentage in the battery buffer. Sensor types without a case, and buffers left null
 * for sensors the device lacks, are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.BatteryManager;

/**
 * Hands sensor readings and battery changes to the dispatcher's buffer of their kind.
 */
public final class SensorCallback extends BroadcastReceiver implements SensorEventListener {
    public final SensorEventDispatcher dispatcher;

    public SensorCallback(final SensorEventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        final float[] v = event.values;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                vector(dispatcher.accelerometerBuffer, v);
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                vector(dispatcher.magneticFieldBuffer, v);
                break;
            case Sensor.TYPE_GYROSCOPE:
                vector(dispatcher.gyroscopeBuffer, v);
                break;
            case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                vector(dispatcher.geomagneticRotationVectorBuffer, v);
                break;
            case Sensor.TYPE_LIGHT:
                scalar(dispatcher.lightBuffer, v);
                break;
            case Sensor.TYPE_PRESSURE:
                scalar(dispatcher.pressureBuffer, v);
                break;
            case Sensor.TYPE_PROXIMITY:
                scalar(dispatcher.proximityBuffer, v);
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                scalar(dispatcher.ambientTemperatureBuffer, v);
                break;
            case Sensor.TYPE_STEP_DETECTOR:
                // The event's values are not used for steps; only the buffer is passed.
                if (dispatcher.stepDetectorBuffer != null) {
                    dispatcher.onStepDetected(dispatcher.stepDetectorBuffer);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Skips a null buffer and any event with fewer than three values, so the indexing below cannot
     * fail.
     */
    private void vector(final SensorBuffer target, final float[] v) {
        if (target != null && v.length >= 3) {
            dispatcher.onVectorSensorChanged(target, v[0], v[1], v[2]);
        }
    }

    /**
     * The same guard, needing only one value.
     */
    private void scalar(final SensorBuffer target, final float[] v) {
        if (target != null && v.length >= 1) {
            dispatcher.onScalarSensorChanged(target, v[0]);
        }
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    /**
     * A battery change: the level in percent of its scale.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // A missing extra reads as -1 and is skipped, and a zero scale is skipped so the result
        // stays finite. For example, level 45 with scale 50 gives 100f * 45 / 50 = 90.0.
        if (level >= 0 && scale > 0) {
            dispatcher.onScalarSensorChanged(dispatcher.batteryBuffer, 100f * level / scale);
        }
    }
}
