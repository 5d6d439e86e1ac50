package unnamed;

/** Reports errors that no caller can take. */
public final class ErrorHandlers {
    private ErrorHandlers() {}

    /** The scope has no handler of its own, so the error goes to the current thread's uncaught-exception handler. */
    public static void handle(EmptyScope scope, Throwable error) {
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }
}
