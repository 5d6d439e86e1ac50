package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;

/**
 * The task: completes once with a result, an exception or cancellation, then calls each listener
 * added to it on the listener's executor (at once when it is added to a complete task).
 */
public class TaskImpl extends PendingTask {
    private final Object lock = new Object();
    private List<Runnable> pending = new ArrayList<>();
    private boolean canceled;
    private Object result;
    private Exception exception;

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return pending == null;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return pending == null && !canceled && exception == null;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public Object getResult() {
        synchronized (lock) {
            if (pending != null) {
                Failures.illegalState("Task is not yet complete");
            }
            if (canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            if (exception != null) {
                throw new IllegalStateException(exception);
            }
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    public void setResult(Object value) {
        if (!complete(value, null, false)) {
            Failures.illegalState("Task is already complete");
        }
    }

    public void setException(Exception failure) {
        Checks.checkNotNull(failure);
        if (!complete(null, failure, false)) {
            Failures.illegalState("Task is already complete");
        }
    }

    /** Cancels an incomplete task; false when it had already completed. */
    public boolean cancel() {
        return complete(null, null, true);
    }

    @Override
    public PendingTask addSuccessListener(Executor executor, ResultListener listener) {
        return whenComplete(executor, () -> {
            if (isSuccessful()) {
                listener.onResult(result);
            }
        });
    }

    @Override
    public PendingTask addFailureListener(Executor executor, FailureListener listener) {
        return whenComplete(executor, () -> {
            Exception failure = getException();
            if (failure != null) {
                listener.onFailure(failure);
            }
        });
    }

    @Override
    public PendingTask addCompleteListener(Executor executor, CompleteListener listener) {
        return whenComplete(executor, () -> listener.onComplete(this));
    }

    private PendingTask whenComplete(Executor executor, Runnable call) {
        Runnable posted = () -> executor.execute(call);
        synchronized (lock) {
            if (pending != null) {
                pending.add(posted);
                return this;
            }
        }
        posted.run();
        return this;
    }

    private boolean complete(Object value, Exception failure, boolean cancel) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (pending == null) {
                return false;
            }
            result = value;
            exception = failure;
            canceled = cancel;
            toRun = pending;
            pending = null;
        }
        for (Runnable posted : toRun) {
            posted.run();
        }
        return true;
    }
}
