package unnamed;

/** A dispatcher threw while dispatching or deciding whether to dispatch. */
public class DispatchFailure extends RuntimeException {
    public DispatchFailure(Throwable cause, TaskDispatcher dispatcher, Object context) {
        super("Dispatcher " + dispatcher + " threw an exception, context = " + context, cause);
    }
}
