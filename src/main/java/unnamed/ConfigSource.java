package unnamed;

/** A field type of f22, the config message. */
public final class ConfigSource {}
