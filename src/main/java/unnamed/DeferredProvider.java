package unnamed;

/** A provider whose delegate is provided later, once (MultiTaskRunnable kind 3). */
public final class DeferredProvider {
    public ProviderHandler handler;
    public volatile ValueProvider delegate = ProviderDefaults.EMPTY;

    public DeferredProvider(ProviderHandler handler) {
        this.handler = handler;
    }

    /** Installs the delegate; a second call is refused with IllegalStateException. */
    public void provide(ValueProvider provider) {
        new MultiTaskRunnable(3, this, provider).run();
    }
}
