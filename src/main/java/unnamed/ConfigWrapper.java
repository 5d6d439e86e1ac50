package unnamed;

/**
 * Adds nothing to MessageBuilder; only takes a Config.
 */
public final class ConfigWrapper extends MessageBuilder {
  public ConfigWrapper(f22 config) {
    super(config);
  }
}
