package unnamed;

import java.util.concurrent.CancellationException;

/** A completion handler; kind 1 finishes its completer with the job's outcome (the cause, null when normal). */
public final class CallbackFunction {
    public final Object target;
    public final int kind;

    public CallbackFunction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public Object invoke(Object cause) {
        Completer completer = (Completer) target;
        if (cause == null) {
            completer.set(null);
        } else if (cause instanceof CancellationException) {
            completer.setCancelled();
        } else {
            completer.setException((Throwable) cause);
        }
        return null;
    }
}
