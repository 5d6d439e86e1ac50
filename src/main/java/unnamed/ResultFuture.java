package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/** Takes its outcome from a plain Future, waited for on the executor (MultiTaskRunnable kind 0). */
public final class ResultFuture extends Completer {
    public ResultFuture(Future input, Executor executor) {
        executor.execute(new MultiTaskRunnable(0, input, this));
    }
}
