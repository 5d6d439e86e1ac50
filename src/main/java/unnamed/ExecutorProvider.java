package unnamed;

import java.util.concurrent.Executor;

/** Executors for listeners. */
public final class ExecutorProvider {
    private ExecutorProvider() {}

    /** Runs each task at once on the calling thread: the shared inline executor. */
    public static Executor directExecutor() {
        return InlineExecutors.INSTANCE;
    }
}
