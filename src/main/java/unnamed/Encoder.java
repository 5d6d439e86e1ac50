package unnamed;

/** Encodes a value into a context. */
public interface Encoder {
    void encode(Object value, Object context);
}
