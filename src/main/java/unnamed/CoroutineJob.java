/*
 * Collects completion handlers until the job finishes once. finish records the cause under the
 * lock, copies and clears the handler list, then calls each handler outside the lock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

/** A job that completes once, normally or by cancelling; its completion handlers then get the cause (null if normal). */
public final class CoroutineJob {
    private final List<CallbackFunction> handlers = new ArrayList<>();
    private boolean done;
    private Throwable cause;

    public void invokeOnCompletion(CallbackFunction handler) {
        synchronized (this) {
            if (!done) {
                handlers.add(handler);
                return;
            }
        }
        // A handler added after completion runs at once on the caller's thread, with the stored
        // cause.
        handler.invoke(cause);
    }

    public void complete() {
        finish(null);
    }

    public void cancel() {
        finish(new CancellationException("Job was cancelled"));
    }

    private void finish(Throwable reason) {
        List<CallbackFunction> toRun;
        synchronized (this) {
            // Only the first of complete or cancel counts; later calls do nothing.
            if (done) {
                return;
            }
            done = true;
            cause = reason;
            toRun = new ArrayList<>(handlers);
            handlers.clear();
        }
        for (CallbackFunction handler : toRun) {
            handler.invoke(reason);
        }
    }
}
