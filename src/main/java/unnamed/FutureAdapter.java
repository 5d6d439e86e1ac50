package unnamed;

/** Makes a future and hands its completer to the handler; a failure there fails the future. */
public final class FutureAdapter {
    private FutureAdapter() {}

    public static ObservableFuture getFuture(ResultCallbackHandler handler) {
        Completer completer = new Completer();
        try {
            handler.shutdown(completer);
        } catch (Exception e) {
            completer.setException(e);
        }
        return completer;
    }
}
