package unnamed;

import java.util.concurrent.Executor;

/** A task that completes once with a result, an exception or cancellation; TaskImpl is the implementation. */
public abstract class PendingTask {
    /** Complete, neither failed nor cancelled. */
    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /** The result of a successful task; throws when the task is incomplete, cancelled or failed. */
    public abstract Object getResult();

    /** The exception a failed task ended with, else null. */
    public abstract Exception getException();

    public abstract PendingTask addSuccessListener(Executor executor, ResultListener listener);

    public abstract PendingTask addFailureListener(Executor executor, FailureListener listener);

    public abstract PendingTask addCompleteListener(Executor executor, CompleteListener listener);

    public abstract PendingTask addCanceledListener(Executor executor, CanceledListener listener);
}
