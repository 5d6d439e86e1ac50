package unnamed;

/**
 * Every encode call throws. The static block builds descriptors for tags 1 to 3 and keeps none of
 * them.
 */
public final class ThrowingEncoder implements Encoder {
  public static final ThrowingEncoder INSTANCE = new ThrowingEncoder();

  // Field descriptors for tags 1 to 3.
  static {
    EncoderSupport.buildDescriptor(
        EncoderSupport.withProperty(ProtoField.class, new ProtoFieldSpec(1, FieldEncoding.DEFAULT)));
    EncoderSupport.buildDescriptor(
        EncoderSupport.withProperty(ProtoField.class, new ProtoFieldSpec(2, FieldEncoding.DEFAULT)));
    EncoderSupport.buildDescriptor(
        EncoderSupport.withProperty(ProtoField.class, new ProtoFieldSpec(3, FieldEncoding.DEFAULT)));
  }

  @Override
  public final void encode(Object value, Object context) {
    throw EncoderSupport.unsupported(value);
  }
}
