package unnamed;

/** A value that several callbacks share. */
public final class ObjectHolder {
    public Object value;
}
