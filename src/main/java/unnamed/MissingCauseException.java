package unnamed;

/** A failure was expected to carry a cause and had none. */
public class MissingCauseException extends NullPointerException {
}
