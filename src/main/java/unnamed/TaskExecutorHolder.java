package unnamed;

/** The executors that task listeners run on. */
public final class TaskExecutorHolder {
    public static final MainThreadExecutor mainThread = new MainThreadExecutor();

    private TaskExecutorHolder() {}
}
