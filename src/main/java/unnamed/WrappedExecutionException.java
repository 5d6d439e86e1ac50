package unnamed;

/** Thrown by a failed task's getResult, wrapping the exception the task failed with. */
public class WrappedExecutionException extends RuntimeException {
    public WrappedExecutionException(Throwable cause) {
        super(cause);
    }
}
