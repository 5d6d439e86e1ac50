/*
 * Decodes a zig-zag integer, so 0 gives 0, 1 gives -1, 2 gives 1 and 3 gives -2.
 */
package unnamed;

public abstract class ZigZagCodec {
    public static int decodeZigZag(int value) {
        return (value >>> 1) ^ (-(value & 1));
    }
}
