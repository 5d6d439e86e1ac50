package unnamed;

/**
 * Adds nothing to MessageBuilder; only takes a ConfigMessage.
 */
public final class ConfigWrapper extends MessageBuilder {
  public ConfigWrapper(ConfigMessage config) {
    super(config);
  }
}
