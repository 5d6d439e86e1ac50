/*
 * A singleton Encoder whose encode always throws the exception that ProtoUtil.unsupportedEncode
 * builds for the value. Loading the class also builds descriptors for field numbers 1 to 3 with
 * default encoding.
 */
package unnamed;

public final class UnsupportedEncoder implements Encoder {
    public static final UnsupportedEncoder INSTANCE = new UnsupportedEncoder();

    static {
        ProtoUtil.descriptor(ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(1, FieldEncoding.DEFAULT)));
        ProtoUtil.descriptor(ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(2, FieldEncoding.DEFAULT)));
        ProtoUtil.descriptor(ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(3, FieldEncoding.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw ProtoUtil.unsupportedEncode(value);
    }
}
