package unnamed;

/** Makes the next task from a successful task's result. */
public interface SuccessContinuation {
    PendingTask then(Object result) throws Exception;
}
