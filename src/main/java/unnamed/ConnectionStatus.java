package unnamed;

/** The outcome of a connection or sign-in step; error code 0 is success. */
public final class ConnectionStatus {
    public final int errorCode;

    public ConnectionStatus(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionStatus{errorCode=" + errorCode + "}";
    }
}
