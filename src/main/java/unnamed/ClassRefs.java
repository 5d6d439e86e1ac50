package unnamed;

public final class ClassRefs {
    private ClassRefs() {}

    /** The reference to a value type that a metadata key carries. */
    public static <T> Class<T> of(Class<T> type) {
        return type;
    }
}
