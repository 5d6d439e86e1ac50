/*
 * Keeps one outcome and a list of pending listeners; the list turning null is the only mark of
 * completion. complete stores the outcome under the lock, wakes blocked getters with notifyAll,
 * then runs the saved listeners outside the lock. Each listener is wrapped so that it runs on its
 * own executor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Completes a future once with a value, a failure or a cancel, and is itself that future.
 * Later completions are refused with false.
 */
public class Completer implements ObservableFuture {
    /**
     * Null once completed; isDone, both get loops and addListener test this field rather than a
     * separate flag.
     */
    private List<Runnable> listeners = new ArrayList<>();
    private Object value;
    private Throwable failure;
    private boolean cancelled;

    public boolean set(Object result) {
        return complete(result, null, false);
    }

    public boolean setException(Throwable cause) {
        Checks.checkNotNull(cause);
        return complete(null, cause, false);
    }

    public boolean setCancelled() {
        return complete(null, null, true);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return setCancelled();
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return listeners == null;
    }

    @Override
    public synchronized Object get() throws InterruptedException, ExecutionException {
        while (listeners != null) {
            wait();
        }
        return outcome();
    }

    @Override
    public synchronized Object get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        // A fixed deadline makes each early wakeup wait only for the time left. For example, a 100
        // ms wait that wakes after 30 ms waits another 70 ms.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (listeners != null) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return outcome();
    }

    @Override
    public void addListener(Runnable listener, Executor executor) {
        Runnable posted = () -> executor.execute(listener);
        synchronized (this) {
            // The done check and the add share the lock, so a listener is either queued before
            // completion or run here at once, never dropped.
            if (listeners != null) {
                listeners.add(posted);
                return;
            }
        }
        posted.run();
    }

    private Object outcome() throws ExecutionException {
        if (cancelled) {
            throw new CancellationException("Future was cancelled.");
        }
        if (failure != null) {
            throw new ExecutionException(failure);
        }
        return value;
    }

    private boolean complete(Object result, Throwable cause, boolean cancel) {
        List<Runnable> toRun;
        synchronized (this) {
            // A second completion finds the list gone and returns false, leaving the first outcome
            // in place.
            if (listeners == null) {
                return false;
            }
            value = result;
            failure = cause;
            cancelled = cancel;
            toRun = listeners;
            listeners = null;
            notifyAll();
        }
        for (Runnable posted : toRun) {
            posted.run();
        }
        return true;
    }
}
