package unnamed;

/** Shared providers. */
public final class ProviderDefaults {
    /** The provider of a DeferredProvider that has none yet. */
    public static final ValueProvider EMPTY = () -> null;

    private ProviderDefaults() {}
}
