package unnamed;

/** The completing side of a task: a continuation's next task is completed through it. */
public interface TaskResult {
    void setResult(Object result);

    void setException(Exception exception);

    boolean cancel();
}
