package unnamed;

/** A field type of f22, the config message; callers use no members of it. */
public final class ConfigSettings {}
