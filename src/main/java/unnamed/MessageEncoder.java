/*
 * Stateless encoder singleton. Its static block builds field descriptors numbered 1 to 5, all with
 * default encoding, and discards the results. encode always throws the exception built by
 * ProtoUtil.unsupportedEncode, so this encoder never writes any output.
 */
package unnamed;

public final class MessageEncoder implements Encoder {
    public static final MessageEncoder INSTANCE = new MessageEncoder();

    static {
        ProtoUtil.descriptor(ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(1, FieldEncoding.DEFAULT)));
        ProtoUtil.descriptor(ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(2, FieldEncoding.DEFAULT)));
        ProtoUtil.descriptor(ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(3, FieldEncoding.DEFAULT)));
        ProtoUtil.descriptor(ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(4, FieldEncoding.DEFAULT)));
        ProtoUtil.descriptor(ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(5, FieldEncoding.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        throw ProtoUtil.unsupportedEncode(value);
    }
}
