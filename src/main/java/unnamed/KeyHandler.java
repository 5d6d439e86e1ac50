package unnamed;

/** Takes the Dart side's reply to a key event. */
public interface KeyHandler {
    void onKeyEvent(Object jsonMessage);
}
