package unnamed;

/** What happened in a capture session. */
public final class SessionEvent {
}
