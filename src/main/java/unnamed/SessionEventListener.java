package unnamed;

/** Told of an event (such as an error) in a capture session. */
public interface SessionEventListener {
    void onEvent(SessionHandle session, SessionEvent event);
}
