package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.milalor.mobile.sdk.MilalorSettings;

/**
 * Registers the callback for every sensor of the registry, at the interval the settings give its
 * type, and for battery changes; stop unregisters both.
 */
public final class SensorMonitor {
    public final SensorRegistry registry;
    public final MilalorSettings settings;
    private Context context;
    private SensorCallback callback;

    public SensorMonitor(final SensorRegistry registry, final MilalorSettings settings) {
        this.registry = registry;
        this.settings = settings;
    }

    public synchronized void start(final Context context, final SensorCallback callback) {
        stop();
        this.context = context;
        this.callback = callback;
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager != null) {
            for (Sensor sensor : registry.sensors) {
                int interval = settings.getSensoryInterval(MilalorSettings.SensoryType.valueOf(sensor.getType()));
                manager.registerListener(callback, sensor, Math.max(interval, SensorManager.SENSOR_DELAY_FASTEST));
            }
        }
        // The battery broadcast is sticky: the current level is delivered on registering.
        context.registerReceiver(callback, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public synchronized void stop() {
        if (context == null) {
            return;
        }
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager != null) {
            manager.unregisterListener(callback);
        }
        context.unregisterReceiver(callback);
        context = null;
        callback = null;
    }
}
