package unnamed;

/** Turns a value into a future. */
public interface ReplyHandler {
    ObservableFuture apply(Object arg);
}
