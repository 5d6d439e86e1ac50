package unnamed;

/** Auto-focus state of a capture: the focused ones are settled. */
public enum FocusState {
    SCANNING,
    PASSIVE_FOCUSED,
    LOCKED_FOCUSED
}
