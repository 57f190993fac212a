package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The key/value pairs of one segment, copied so that later changes to the source do not reach it.
 */
public final class KeyValueSnapshot extends LinkedHashMap<String, String> {

    public KeyValueSnapshot() {
    }

    public KeyValueSnapshot(final Map<String, String> source) {
        if (source != null) {
            putAll(source);
        }
    }
}
