package unnamed;

/** The failed outcome a suspended call is resumed with. */
public final class FailureResult {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        this.exception = exception;
    }
}
