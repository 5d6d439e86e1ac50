package unnamed;

import java.util.HashMap;

/** A named, typed key of camera metadata; every key made by MetadataKeys.create is in REGISTRY under its name. */
public final class MetadataKey {
    public static final HashMap<String, MetadataKey> REGISTRY = new HashMap<>();

    public final String name;
    public final Class<?> type;

    MetadataKey(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }
}
