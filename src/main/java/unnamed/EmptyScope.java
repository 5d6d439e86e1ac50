package unnamed;

/** A scope with no error handler of its own. */
public enum EmptyScope {
    INSTANCE
}
