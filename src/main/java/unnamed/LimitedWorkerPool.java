package unnamed;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/**
 * Runs tasks on its dispatcher with at most parallelism workers at once; each worker
 * (MultiTaskRunnable kind 6) drains the queue.
 */
public final class LimitedWorkerPool {
    public static final AtomicIntegerFieldUpdater<LimitedWorkerPool> RUNNING_WORKERS =
            AtomicIntegerFieldUpdater.newUpdater(LimitedWorkerPool.class, "runningWorkers");

    public final TaskDispatcher dispatcher;
    public final Object lock = new Object();
    private final int parallelism;
    private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    private volatile int runningWorkers;

    public LimitedWorkerPool(TaskDispatcher dispatcher, int parallelism) {
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
    }

    /** Queues the task, and starts a worker when fewer than parallelism run. */
    public void dispatch(Runnable task) {
        queue.add(task);
        synchronized (lock) {
            if (runningWorkers >= parallelism) {
                return;
            }
            RUNNING_WORKERS.incrementAndGet(this);
        }
        Runnable first = nextTask();
        if (first != null) {
            try {
                DispatchUtil.safeDispatch(dispatcher, this, new MultiTaskRunnable(6, first, this));
            } catch (DispatchFailure e) {
                // no worker started: its slot is given back before the failure goes on
                synchronized (lock) {
                    RUNNING_WORKERS.decrementAndGet(this);
                }
                throw e;
            }
        }
    }

    /** The next queued task; null when the queue is empty, and the calling worker then stops. */
    public Runnable nextTask() {
        while (true) {
            Runnable task = queue.poll();
            if (task != null) {
                return task;
            }
            synchronized (lock) {
                RUNNING_WORKERS.decrementAndGet(this);
                if (queue.isEmpty()) {
                    return null;
                }
                RUNNING_WORKERS.incrementAndGet(this);
            }
        }
    }
}
