package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.milalor.mobile.sdk.MilalorSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's sensors of the types the SDK records.
 */
public final class SensorRegistry {
    public final List<Sensor> sensors = new ArrayList<>();

    public SensorRegistry(final Context context) {
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager == null) {
            return;
        }
        for (Sensor sensor : manager.getSensorList(Sensor.TYPE_ALL)) {
            // Type 0 is the SDK's battery, not a hardware sensor.
            if (sensor.getType() != 0 && MilalorSettings.SensoryType.valueOf(sensor.getType()) != null) {
                sensors.add(sensor);
            }
        }
    }
}
