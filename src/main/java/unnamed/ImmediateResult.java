/*
 * Holds one shared future, completed with null once at class load through a Completer.
 */
package unnamed;

/** Futures that are already done. */
public final class ImmediateResult {
    public static final ObservableFuture NULL_RESULT = completed();

    private ImmediateResult() {}

    private static Completer completed() {
        Completer completer = new Completer();
        completer.set(null);
        return completer;
    }
}
