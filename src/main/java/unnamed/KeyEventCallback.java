package unnamed;

/** The engine's callback for one key event: whether the Dart side handled it. */
public interface KeyEventCallback {
    void onKeyEventHandled(boolean handled);
}
