/*
 * Wraps an int id with value equality, its hash being the id itself, for hash map keys.
 */
package unnamed;

/** An output id as a map key. */
public final class OutputKey {
    public final int value;

    public OutputKey(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof OutputKey && ((OutputKey) other).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
