package unnamed;

/** A draft would take the store past its record count or byte total. */
public final class QuotaExceededException extends Exception {
}
