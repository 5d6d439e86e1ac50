package unnamed;

/** A call whose value is still to be resolved from its input. */
public final class PendingCall {
    public final Object input;

    public PendingCall(Object input) {
        this.input = input;
    }
}
