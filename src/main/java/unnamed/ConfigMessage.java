/*
 * A message type whose default instance is built once when the class loads and registered, which
 * marks it immutable. Its dispatch answers each operation by number.
 */
package unnamed;

public final class ConfigMessage extends BaseMessage implements CompactMessageOrBuilder {
    private static final ConfigMessage DEFAULT_INSTANCE;
    private int cachedSize = -1;
    private ConfigEndpoint extras;
    private int flags;
    private ConfigLimits limits;
    private ConfigHeader header;
    private boolean initialized;
    private ConfigTiming timing;
    private ConfigEndpoint target;
    private boolean enabled;
    private ConfigSource source;
    private ConfigEndpoint fallback;
    private ConfigMode mode;
    private ConfigSettings settings;
    private ConfigCounters counters;
    private ConfigStatus status;
    private ConfigOptions options;
    private ConfigMetadata metadata;
    private ConfigDetails details;
    private int version;
    private ConfigBody body;

    static {
        // New instances made by case 3 stay mutable; only this registered one is frozen.
        ConfigMessage defaultInstance = new ConfigMessage();
        DEFAULT_INSTANCE = defaultInstance;
        BaseMessage.registerDefaultInstance(ConfigMessage.class, defaultInstance);
    }

    @Override
    public final Object dispatch(int method, BaseMessage message) {
        // BaseMessage passes the operation's ordinal plus one, so subtracting one matches the
        // cases to ordinals.
        switch (method - 1) {
            case 0:
                // Boxed as a byte because isInitialized casts the result to Byte and compares it
                // with 1.
                return (byte) 1;
            case 1:
            default:
                // Case 1 and any unknown number return null.
                return null;
            case 2:
                // Case 2 builds the field info, tied to the shared default instance.
                return new CompactMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", CompactVerifiers.ENTRY_VERIFIER,
                        "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""});
            case 3:
                return new ConfigMessage();
            case 4:
                // Case 4 gives a ConfigWrapper seeded with the default instance.
                return new ConfigWrapper(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
        }
    }
}
