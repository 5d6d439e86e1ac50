package unnamed;

public final class UnsupportedEncoder implements ValueEncoder {
    public static final UnsupportedEncoder INSTANCE = new UnsupportedEncoder();

    static {
        ProtoUtil.register(ProtoUtil.fieldOf(ProtoMessage.class, new qf1(1, EncodingMode.DEFAULT)));
        ProtoUtil.register(ProtoUtil.fieldOf(ProtoMessage.class, new qf1(2, EncodingMode.DEFAULT)));
        ProtoUtil.register(ProtoUtil.fieldOf(ProtoMessage.class, new qf1(3, EncodingMode.DEFAULT)));
    }

    @Override // unnamed.ValueEncoder
    public final void encode(Object value, Object context) {
        throw ProtoUtil.unsupported(value);
    }
}
