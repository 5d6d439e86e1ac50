package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Maps built from entries. */
public final class MapHelpers {
    private MapHelpers() {}

    /** The entries in their given order; a later key replaces an earlier one. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Map mapOf(KeyValue... entries) {
        Map map = new LinkedHashMap();
        for (KeyValue entry : entries) map.put(entry.key, entry.value);
        return map;
    }
}
