/*
 * Singleton encoder that builds descriptors for fields 1 and 2 at class load; encode always throws
 * ProtoUtil.unsupportedEncode's exception.
 */
package unnamed;

public final class PartialEncoder implements Encoder {
    public static final PartialEncoder INSTANCE = new PartialEncoder();

    static {
        ProtoUtil.descriptor(ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(1, FieldEncoding.DEFAULT)));
        ProtoUtil.descriptor(ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(2, FieldEncoding.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw ProtoUtil.unsupportedEncode(value);
    }
}
