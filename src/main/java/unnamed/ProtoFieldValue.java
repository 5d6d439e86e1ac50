package unnamed;

/** A proto field's tag and encoding. */
public record ProtoFieldValue(int tag, FieldEncoding encoding) implements ProtoField {}
