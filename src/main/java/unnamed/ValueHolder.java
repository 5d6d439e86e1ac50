package unnamed;

import java.util.concurrent.Executor;

/** Holds a value, null until there is one. */
public final class ValueHolder {
    public volatile Object value;

    /** Hands the value to the sink on the executor, if there is one by then (MultiTaskRunnable kind 11). */
    public void deliverTo(ValueSink sink, Executor executor) {
        executor.execute(new MultiTaskRunnable(11, this, sink));
    }
}
