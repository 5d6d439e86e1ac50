package unnamed;

import java.util.concurrent.Executor;

/** Runs blocks on its executor; one over the inline executor needs no dispatch. */
public class TaskDispatcher {
    private final Executor executor;

    public TaskDispatcher(Executor executor) {
        this.executor = executor;
    }

    /** Whether a block for the context must be dispatched rather than run in place. */
    public boolean isDispatchNeeded(Object context) {
        return executor != InlineExecutors.INSTANCE;
    }

    public void dispatch(Object context, Runnable block) {
        executor.execute(block);
    }
}
