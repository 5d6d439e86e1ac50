package unnamed;

/**
 * A call suspended until it is resumed once, with a value or a FailureResult, which completes its
 * completer; its own dispatcher runs the resumption.
 */
public class SuspendedCall {
    public final Completer completer;
    private final TaskDispatcher dispatcher;

    public SuspendedCall(Completer completer, TaskDispatcher dispatcher) {
        this.completer = completer;
        this.dispatcher = dispatcher;
    }

    /** Resumes with no value: in place when the caller runs on this call's dispatcher, else through it. */
    public void resumeOn(ResumeDispatcher current) {
        if (current == dispatcher) {
            resumeWith(null);
        } else {
            DispatchUtil.safeDispatch(dispatcher, this, () -> resumeWith(null));
        }
    }

    public void resumeWith(Object result) {
        if (result instanceof FailureResult) {
            completer.setException(((FailureResult) result).exception);
        } else {
            completer.set(result);
        }
    }

    /** Cancels the completer; the cause is not kept. */
    public void cancel(Throwable cause) {
        completer.cancel(false);
    }

    /** Waits for the future without blocking: its outcome resumes or cancels this call (MultiTaskRunnable kind 9). */
    public void await(ObservableFuture future) {
        future.addListener(new MultiTaskRunnable(9, future, this), InlineExecutors.INSTANCE);
    }
}
