package unnamed;

/** A queued call whose value is resolved from its input when it runs. */
public final class QueuedCall {
    public final Object input;

    public QueuedCall(Object input) {
        this.input = input;
    }
}
