package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/** A future that runs listeners once it is done. */
public interface ObservableFuture extends Future<Object> {
    /** Runs the listener on the executor when the future is done, at once if it already is. */
    void addListener(Runnable listener, Executor executor);
}
