package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Lifecycle events that the app reports, with the code stored in a {@link LifecycleMessage}.
 */
public enum LifecycleType {
    ON_PAUSE(1), ON_RESUME(2), ON_STOP(3);

    public final int code;

    LifecycleType(final int code) {
        this.code = code;
    }

    public static final Map<Integer, LifecycleType> BY_CODE;

    static {
        Map<Integer, LifecycleType> map = new HashMap<>();
        for (LifecycleType type : values()) {
            map.put(type.code, type);
        }
        BY_CODE = Collections.unmodifiableMap(map);
    }
}
