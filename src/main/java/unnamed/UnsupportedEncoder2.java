/*
 * Encoder singleton that rejects every message by throwing the exception built by
 * ProtoUtil.unsupportedEncode. Its class initializer calls ProtoUtil.descriptor for
 * ProtoFieldValue 1 and 2 with the default encoding.
 */
package unnamed;

public final class UnsupportedEncoder2 implements Encoder {
    public static final UnsupportedEncoder2 INSTANCE = new UnsupportedEncoder2();

    @Override
    public final void encode(Object message, Object dataEncoder) {
        throw ProtoUtil.unsupportedEncode(message);
    }

    static {
        ProtoUtil.descriptor(ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(1, FieldEncoding.DEFAULT)));
        ProtoUtil.descriptor(ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(2, FieldEncoding.DEFAULT)));
    }
}
