package unnamed;

import android.os.Build;
import android.view.InputDevice;

/**
 * Describes this device (id -1) or one of its input devices, by id and name, with the device's
 * model and maker.
 */
public final class DeviceInfo {
    public final int id;
    public final String name, model, manufacturer;
    public final int sdkInt;

    public DeviceInfo() {
        this(-1, Build.DEVICE);
    }

    public DeviceInfo(final int id, final String name) {
        this.id = id;
        this.name = name;
        this.model = Build.MODEL;
        this.manufacturer = Build.MANUFACTURER;
        this.sdkInt = Build.VERSION.SDK_INT;
    }

    /**
     * The input device with this id, or null when the system knows none.
     */
    public DeviceInfo findDevice(final int deviceId) {
        InputDevice device = InputDevice.getDevice(deviceId);
        return device == null ? null : new DeviceInfo(deviceId, device.getName());
    }
}
