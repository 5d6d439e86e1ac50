package unnamed;

/** How a feature shares its stream; DEFAULT goes with any other policy. */
public enum ConflictPolicy {
    DEFAULT,
    SHARED,
    EXCLUSIVE
}
