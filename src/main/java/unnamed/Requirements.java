package unnamed;

/** Failure helpers: each call throws, so the code after it is never reached. */
public final class Requirements {
    private Requirements() {}

    /** A requirement failed. */
    public static void fail() {
        throw new IllegalArgumentException("Failed requirement.");
    }

    /** A required value was null. */
    public static void nullValue(String message) {
        throw new NullPointerException(message);
    }
}
