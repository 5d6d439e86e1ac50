package unnamed;

/** How a proto field's integers are encoded. */
public enum FieldEncoding {
    DEFAULT
}
