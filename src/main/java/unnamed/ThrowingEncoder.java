/*
 * Encoder whose encode always throws the exception built by ProtoUtil.unsupportedEncode. When the
 * class loads, a static block builds field descriptors for tags 1, 2 and 3 with default encoding.
 */
package unnamed;

public final class ThrowingEncoder implements Encoder {
  /**
   * Shared instance; the class holds no state.
   */
  public static final ThrowingEncoder INSTANCE = new ThrowingEncoder();

  // Field descriptors for tags 1 to 3.
  static {
    ProtoUtil.descriptor(
        ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(1, FieldEncoding.DEFAULT)));
    ProtoUtil.descriptor(
        ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(2, FieldEncoding.DEFAULT)));
    ProtoUtil.descriptor(
        ProtoUtil.fieldProperty(ProtoField.class, new ProtoFieldValue(3, FieldEncoding.DEFAULT)));
  }

  @Override
  public final void encode(Object value, Object context) {
    throw ProtoUtil.unsupportedEncode(value);
  }
}
