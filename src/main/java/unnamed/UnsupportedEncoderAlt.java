package unnamed;

public final class UnsupportedEncoderAlt implements Encoder {
    public static final UnsupportedEncoderAlt INSTANCE = new UnsupportedEncoderAlt();

    @Override
    public final void encode(Object message, Object dataEncoder) {
        throw ProtoUtil.unsupportedEncoding(message);
    }

    static {
        ProtoUtil.buildDescriptor(ProtoUtil.describeField(ProtoMessage.class, new FieldSpec(1, EncodingMode.DEFAULT)));
        ProtoUtil.buildDescriptor(ProtoUtil.describeField(ProtoMessage.class, new FieldSpec(2, EncodingMode.DEFAULT)));
    }
}
