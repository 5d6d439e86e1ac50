package unnamed;

/** Failure helpers: each call throws, so the code after it is never reached. */
public final class Failures {
    private Failures() {}

    public static void illegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    /** A value that may not be null was null. */
    public static void raise(String message) {
        throw new NullPointerException(message);
    }
}
