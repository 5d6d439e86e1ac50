/*
 * Wraps an int stream id so map lookups compare ids by value.
 */
package unnamed;

/** A stream id as a map key. */
public final class StreamKey {
    public final int value;

    public StreamKey(int value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StreamKey && ((StreamKey) other).value == value;
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, matching equals.
        return value;
    }
}
