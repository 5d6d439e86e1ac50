package unnamed;

/** The kind of field property that carries a proto tag and encoding. */
public interface ProtoField {}
