package unnamed;

/** Receives a holder's value. */
public interface ValueSink {
    void deliver(Object value);
}
