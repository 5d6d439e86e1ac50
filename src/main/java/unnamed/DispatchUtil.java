package unnamed;

/** Dispatch helpers. */
public final class DispatchUtil {
    private DispatchUtil() {}

    /** Dispatches the block; whatever the dispatcher throws comes back as a DispatchFailure. */
    public static void safeDispatch(TaskDispatcher dispatcher, Object context, Runnable block) {
        try {
            dispatcher.dispatch(context, block);
        } catch (Throwable e) {
            throw new DispatchFailure(e, dispatcher, context);
        }
    }
}
