package unnamed;

/**
 * encode always throws for any message; the static block builds descriptors for fields 1 and 2.
 */
public final class UnsupportedEncoder2 implements Encoder {
    public static final UnsupportedEncoder2 INSTANCE = new UnsupportedEncoder2();

    @Override
    public final void encode(Object message, Object dataEncoder) {
        throw ProtoUtil.unsupportedEncoding(message);
    }

    static {
        ProtoUtil.buildDescriptor(ProtoUtil.describeField(ProtoMessage.class, new FieldSpec(1, EncodingMode.DEFAULT)));
        ProtoUtil.buildDescriptor(ProtoUtil.describeField(ProtoMessage.class, new FieldSpec(2, EncodingMode.DEFAULT)));
    }
}
