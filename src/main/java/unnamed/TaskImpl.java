package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import com.google.mlkit.common.sdkinternal.zzg;

/**
 * The task: completes once with a result, an exception or cancellation, then calls each listener
 * added to it on the listener's executor (at once when it is added to a complete task), through
 * MultiTaskRunnable.
 */
public class TaskImpl extends PendingTask implements TaskResult {
    private final Object lock = new Object();
    private List<Runnable> pending = new ArrayList<>();
    private boolean canceled;
    private Object result;
    private Exception exception;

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
                throw new WrappedExecutionException(exception);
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

    @Override
    public void setResult(Object value) {
        if (!complete(value, null, false)) {
            Failures.illegalState("Task is already complete");
        }
    }

    @Override
    public void setException(Exception failure) {
        Checks.checkNotNull(failure);
        if (!complete(null, failure, false)) {
            Failures.illegalState("Task is already complete");
        }
    }

    /** Cancels an incomplete task; false when it had already completed. */
    @Override
    public boolean cancel() {
        return complete(null, null, true);
    }

    // Each listener gets its own adapter, whose handler is the lock its delivery holds.
    @Override
    public PendingTask addSuccessListener(Executor executor, ResultListener listener) {
        return when(this::isSuccessful, executor, new MultiTaskRunnable(16, this, new TaskListenerAdapter(new Object(), listener)));
    }

    @Override
    public PendingTask addFailureListener(Executor executor, FailureListener listener) {
        return when(() -> getException() != null, executor,
                new MultiTaskRunnable(15, this, new TaskListenerAdapter(new Object(), listener)));
    }

    @Override
    public PendingTask addCompleteListener(Executor executor, CompleteListener listener) {
        return when(() -> true, executor, new MultiTaskRunnable(14, this, new TaskListenerAdapter(new Object(), listener)));
    }

    @Override
    public PendingTask addCanceledListener(Executor executor, CanceledListener listener) {
        return when(this::isCanceled, executor, listener::onCanceled);
    }

    /** The task the continuation returns once this one completes, chained as the next task's outcome. */
    public PendingTask continueWithTask(Executor executor, zzg continuation) {
        TaskImpl next = new TaskImpl();
        when(() -> true, executor, new MultiTaskRunnable(13, this, new TaskListenerAdapter(continuation, next)));
        return next;
    }

    /** The task the continuation makes from this one's result; a failure or cancellation passes on to it. */
    public PendingTask onSuccessTask(Executor executor, SuccessContinuation continuation) {
        TaskImpl next = new TaskImpl();
        when(() -> true, executor, new MultiTaskRunnable(17, this, new TaskListenerAdapter(continuation, next)));
        return next;
    }

    /** Runs the call on the executor once the task is complete (at once if it is), if wanted then. */
    private PendingTask when(BooleanSupplier wanted, Executor executor, Runnable call) {
        Runnable posted = () -> {
            if (wanted.getAsBoolean()) {
                executor.execute(call);
            }
        };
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
