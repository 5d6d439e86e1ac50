package unnamed;

/**
 * Stands between a task and one listener. handler is the lock a delivery holds, or the continuation
 * that makes the next task; listener is the listener, or the TaskResult a continuation completes.
 */
public final class TaskListenerAdapter implements ResultListener, FailureListener, CanceledListener {
    public final Object handler;
    public final Object listener;

    public TaskListenerAdapter(Object handler, Object listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void onResult(Object result) {
        ((TaskResult) listener).setResult(result);
    }

    @Override
    public void onFailure(Exception exception) {
        ((TaskResult) listener).setException(exception);
    }

    @Override
    public void onCanceled() {
        ((TaskResult) listener).cancel();
    }
}
