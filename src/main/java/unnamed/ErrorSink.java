package unnamed;

/** Takes an error message. */
public interface ErrorSink {
    void fail(String message);
}
