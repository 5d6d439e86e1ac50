package unnamed;

/** Takes a task's result. */
public interface SuccessHandler {
    void handle(Object result);
}
