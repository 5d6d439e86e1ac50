package unnamed;

/** A function chosen by kind: 2 spells a byte as two lower-case hex digits. */
public final class LambdaFunction {
    public final int kind;

    public LambdaFunction(int kind) {
        this.kind = kind;
    }

    public Object invoke(Object value) {
        if (kind == 2) return String.format("%02x", (Byte) value);
        throw new IllegalStateException("kind " + kind);
    }
}
