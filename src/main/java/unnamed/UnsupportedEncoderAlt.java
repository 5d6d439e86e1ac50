/*
 * Encoder singleton whose encode always throws ProtoUtil.unsupportedEncode(message). On class load
 * it calls ProtoUtil.descriptor for ProtoFieldValue 1 and 2, each with the default encoding.
 */
package unnamed;

public final class UnsupportedEncoderAlt implements Encoder {
    public static final UnsupportedEncoderAlt INSTANCE = new UnsupportedEncoderAlt();

    @Override
    public final void encode(Object message, Object dataEncoder) {
        throw ProtoUtil.unsupportedEncode(message);
    }

    static {
        ProtoUtil.descriptor(ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(1, FieldEncoding.DEFAULT)));
        ProtoUtil.descriptor(ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(2, FieldEncoding.DEFAULT)));
    }
}
