package unnamed;

/** Failure helpers: each call throws, so the code after it is never reached. */
public final class wl0 {
    private wl0() {}

    /** A requirement failed. */
    public static void a() {
        throw new IllegalArgumentException("Failed requirement.");
    }

    /** A required value was null. */
    public static void f(String message) {
        throw new NullPointerException(message);
    }
}
