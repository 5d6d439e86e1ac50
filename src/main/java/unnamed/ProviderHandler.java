package unnamed;

/** Waits on a DeferredProvider until its delegate is provided. */
public interface ProviderHandler {
    void handle(ValueProvider provider);
}
