package unnamed;

/** A built message is not initialized. */
public final class MessageNotInitializedException extends RuntimeException {
    public MessageNotInitializedException() {
        super("Message was not initialized.");
    }
}
