package unnamed;

/** Check helpers: each failing check throws, so the code after it is never reached. */
public final class Checks {
    private Checks() {}

    /** TrackSessionRecorder makes one of this capacity. */
    public Checks(int capacity) {}

    /** A state check failed. */
    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    /** An argument was refused. */
    public static void reject(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
