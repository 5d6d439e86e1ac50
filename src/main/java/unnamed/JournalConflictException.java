package unnamed;

/** A journal write named another revision than the stored one. */
public final class JournalConflictException extends Exception {
}
