/*
 * Checks TaskImpl's listeners and continuations: which listeners each outcome reaches and on which
 * executor, and how a chained task ends when its source succeeds, yields null, fails or is
 * canceled.
 */
package unnamed;

import static org.junit.Assert.*;

import com.google.mlkit.common.sdkinternal.zzg;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class TasksCallbacksTest {
    private final InlineExecutor inline = InlineExecutors.INSTANCE;
    private final List<Object> seen = new ArrayList<>();

    /**
     * Builds a task whose success, failure, cancel and complete listeners all append to seen on
     * the inline executor; the complete listener appends the task itself.
     */
    private TaskImpl listened() {
        TaskImpl task = new TaskImpl();
        task.addSuccessListener(inline, seen::add);
        task.addFailureListener(inline, seen::add);
        task.addCanceledListener(inline, () -> seen.add("canceled"));
        task.addCompleteListener(inline, seen::add);
        return task;
    }

    /**
     * Reduces a settled task to one comparable value: the word canceled, its result, or its
     * exception.
     */
    private static Object outcome(PendingTask task) {
        return task.isCanceled() ? "canceled" : task.isSuccessful() ? task.getResult() : task.getException();
    }

    @Test
    public void outcomesReachTheirListenersOnTheirExecutors() {
        TaskImpl task = listened();
        List<Runnable> queued = new ArrayList<>();
        // This listener's executor only queues the runnable, so queued appears after v and the
        // task, once the test runs it.
        task.addSuccessListener(queued::add, r -> seen.add("queued"));
        task.setResult("v");
        queued.get(0).run();
        Exception boom = new Exception();
        TaskImpl failed = listened();
        failed.setException(boom);
        // Added after the failure, so it runs at once on the inline executor.
        failed.addFailureListener(inline, e -> seen.add("late"));
        TaskImpl canceled = listened();
        canceled.cancel();
        // In these three cases a failure reaches no success listener, a cancel reaches no failure
        // listener, and the complete listener comes after the specific one.
        assertEquals(List.of("v", task, "queued", boom, failed, "late", "canceled", canceled), seen);
    }

    @Test
    public void continuationChainsTheNextTask() {
        TaskImpl next = new TaskImpl();
        TaskImpl[] sources = {new TaskImpl(), new TaskImpl(), new TaskImpl()};
        List<PendingTask> chained = new ArrayList<>();
        for (TaskImpl source : sources) {
            // The function returns next unless the source's result is null.
            chained.add(source.continueWithTask(inline, new zzg(t -> t.getResult() == null ? null : next)));
        }
        sources[0].setResult("in");
        sources[1].setResult(null);
        Exception boom = new Exception();
        sources[2].setException(boom);
        // next is canceled after the first source has finished, and the chained task still ends
        // canceled, so it follows next's later outcome.
        next.cancel();
        assertEquals("canceled", outcome(chained.get(0)));
        assertEquals("Continuation returned null", ((Exception) outcome(chained.get(1))).getMessage());
        assertSame(boom, outcome(chained.get(2)));
    }

    @Test
    public void successContinuationPassesResultFailureCancelAndNull() {
        TaskImpl next = new TaskImpl();
        TaskImpl[] sources = {new TaskImpl(), new TaskImpl(), new TaskImpl(), new TaskImpl()};
        List<PendingTask> chained = new ArrayList<>();
        for (TaskImpl source : sources) {
            chained.add(source.onSuccessTask(inline, r -> r == null ? null : next));
        }
        sources[0].setResult("go");
        next.setResult("done");
        sources[1].setResult(null);
        Exception boom = new Exception();
        sources[2].setException(boom);
        sources[3].cancel();
        assertEquals("done", outcome(chained.get(0)));
        // Both continuation styles turn a null return into a failure with this message.
        assertEquals("Continuation returned null", ((Exception) outcome(chained.get(1))).getMessage());
        assertSame(boom, outcome(chained.get(2)));
        assertEquals("canceled", outcome(chained.get(3)));
    }
}
