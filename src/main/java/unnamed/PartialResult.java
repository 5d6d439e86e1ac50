package unnamed;

/** Part of a frame's capture result, delivered before the rest. */
public final class PartialResult {
}
