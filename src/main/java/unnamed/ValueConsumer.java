package unnamed;

import java.util.concurrent.Executor;

/** Takes a value. */
public interface ValueConsumer {
    void accept(Object value);

    /** Gives the value to this consumer on the executor (MultiTaskRunnable kind 7). */
    default void acceptOn(Executor executor, Object value) {
        executor.execute(new MultiTaskRunnable(7, this, value));
    }
}
