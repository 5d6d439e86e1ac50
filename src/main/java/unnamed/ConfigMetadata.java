package unnamed;

/** A field type of ConfigMessage, the config message. */
public final class ConfigMetadata {}
