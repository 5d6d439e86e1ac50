package unnamed;

/** The verifiers that a message's field info names. */
public enum CompactVerifiers {
    ENTRY_VERIFIER
}
