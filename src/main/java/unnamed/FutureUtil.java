package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Reads a future's outcome. */
public final class FutureUtil {
    private FutureUtil() {}

    /** Waits for the value through interrupts, and restores the interrupt afterwards. */
    public static Object getUninterruptibly(Future future) throws ExecutionException {
        boolean interrupted = false;
        try {
            while (true) {
                try {
                    return future.get();
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The value of a future that must already be done. */
    public static Object getDone(Future future) throws ExecutionException {
        if (!future.isDone()) {
            Failures.illegalState("Future was expected to be done: " + future);
        }
        return getUninterruptibly(future);
    }
}
