package unnamed;

public final class MetadataKeys {
    private MetadataKeys() {}

    /** Makes a key and registers it under its name. */
    public static MetadataKey create(String name, Class<?> type) {
        MetadataKey key = new MetadataKey(name, type);
        MetadataKey.REGISTRY.put(name, key);
        return key;
    }
}
