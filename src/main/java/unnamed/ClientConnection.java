package unnamed;

/** A client's connection as its manager keeps it; it records the failure it ended with. */
public final class ClientConnection {
    public ConnectionStatus failure;
    public Exception exception;

    public void onFailed(ConnectionStatus status, Exception exception) {
        this.failure = status;
        this.exception = exception;
    }
}
