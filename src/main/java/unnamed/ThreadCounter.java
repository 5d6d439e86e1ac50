package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/** The count of threads a NamedThreadFactory has made. */
public final class ThreadCounter {
    public static final AtomicIntegerFieldUpdater<ThreadCounter> UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(ThreadCounter.class, "count");

    public volatile int count;
}
