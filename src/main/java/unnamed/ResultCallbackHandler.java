package unnamed;

/** Given the completer of a new future, starts the work that completes it; the answer is a tag. */
public interface ResultCallbackHandler {
    Object shutdown(Completer completer);
}
