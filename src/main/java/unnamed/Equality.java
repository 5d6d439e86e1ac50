/*
 * Null-safe equality: two nulls are equal, and null never equals a non-null value.
 */
package unnamed;

public final class Equality {
    private Equality() {}

    /** Null-safe equality. */
    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }
}
