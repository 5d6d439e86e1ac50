package unnamed;

/**
 * Adds nothing to MessageBuilder; only takes a Config.
 */
public final class ConfigWrapper extends MessageBuilder {
  public ConfigWrapper(ConfigMessage config) {
    super(config);
  }
}
