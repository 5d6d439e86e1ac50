/*
 * Pairs an encoding name with raw bytes; equality, hashing and text use the array's contents
 * rather than its identity, so payloads with equal bytes match as map keys.
 */
package unnamed;

import java.util.Arrays;

/** An event's payload: its bytes and the name of their encoding. */
public final class EventPayload {
    private final String encoding;
    private final byte[] bytes;

    public EventPayload(String encoding, byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof EventPayload other && encoding.equals(other.encoding) && Arrays.equals(bytes, other.bytes);
    }

    @Override
    public int hashCode() {
        // The encoding's hash is scaled by 1000003 before the XOR so both parts shape the result.
        return encoding.hashCode() * 1000003 ^ Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return "EventPayload{encoding=" + encoding + ", bytes=" + Arrays.toString(bytes) + "}";
    }
}
