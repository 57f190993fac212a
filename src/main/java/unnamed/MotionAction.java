/*
 * Lists the touch actions with their stored codes 1 to 5. BY_CODE, built once when the enum loads,
 * maps a stored code back to its action.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Touch actions as {@link SensorEventDispatcher} stores them in a {@link TouchSample}.
 */
public enum MotionAction {
    DOWN(1), POINTER_DOWN(2), MOVE(3), POINTER_UP(4), UP(5);

    public final int code;

    MotionAction(final int code) {
        this.code = code;
    }

    public static final Map<Integer, MotionAction> BY_CODE;

    static {
        Map<Integer, MotionAction> map = new HashMap<>();
        for (MotionAction action : values()) {
            map.put(action.code, action);
        }
        // The map cannot be modified, and a code outside 1 to 5 looks up to null.
        BY_CODE = Collections.unmodifiableMap(map);
    }
}
