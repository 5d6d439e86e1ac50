package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.mlkit.common.sdkinternal.zzg;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class TasksCallbacksTest {
    private final InlineExecutor inline = InlineExecutors.INSTANCE;
    private final List<Object> seen = new ArrayList<>();

    private TaskImpl listened() {
        TaskImpl task = new TaskImpl();
        task.addSuccessListener(inline, seen::add);
        task.addFailureListener(inline, seen::add);
        task.addCanceledListener(inline, () -> seen.add("canceled"));
        task.addCompleteListener(inline, seen::add);
        return task;
    }

    @Test
    public void outcomesReachTheirListenersOnTheirExecutors() {
        TaskImpl task = listened();
        List<Runnable> queued = new ArrayList<>();
        task.addSuccessListener(queued::add, r -> seen.add("queued " + r));
        task.setResult("v");
        assertEquals(List.of("v", task), seen);
        queued.get(0).run();
        assertEquals("queued v", seen.get(2));

        seen.clear();
        Exception boom = new Exception("boom");
        TaskImpl failed = listened();
        failed.setException(boom);
        failed.addFailureListener(inline, e -> seen.add("late"));
        assertEquals(List.of(boom, failed, "late"), seen);
        try {
            failed.getResult();
            fail();
        } catch (WrappedExecutionException e) {
            assertSame(boom, e.getCause());
        }

        seen.clear();
        TaskImpl canceled = listened();
        assertTrue(canceled.cancel());
        assertEquals(List.of("canceled", canceled), seen);
        assertTrue(!canceled.cancel());
        try {
            canceled.setResult("again");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    private static Object outcome(PendingTask task) {
        return task.isCanceled() ? "canceled" : task.isSuccessful() ? task.getResult() : task.getException();
    }

    @Test
    public void continuationChainsTheNextTask() {
        TaskImpl source = new TaskImpl();
        TaskImpl next = new TaskImpl();
        PendingTask chained = source.continueWithTask(inline, new zzg(t -> t.getResult() == null ? null : next));
        source.setResult("in");
        next.setResult("out");
        assertEquals("out", outcome(chained));

        TaskImpl empty = new TaskImpl();
        PendingTask nullChained = empty.continueWithTask(inline, new zzg(t -> (PendingTask) t.getResult()));
        empty.setResult(null);
        assertEquals("Continuation returned null", ((NullPointerException) outcome(nullChained)).getMessage());

        Exception boom = new Exception("boom");
        TaskImpl failed = new TaskImpl();
        PendingTask unwrapped = failed.continueWithTask(inline, new zzg(t -> (PendingTask) t.getResult()));
        failed.setException(boom);
        assertSame(boom, outcome(unwrapped));

        TaskImpl canceledNext = new TaskImpl();
        TaskImpl cancelSource = new TaskImpl();
        PendingTask canceledChain = cancelSource.continueWithTask(inline, new zzg(t -> canceledNext));
        cancelSource.setResult("x");
        canceledNext.cancel();
        assertEquals("canceled", outcome(canceledChain));
    }

    @Test
    public void successContinuationPassesFailureCancelAndNull() {
        TaskImpl next = new TaskImpl();
        TaskImpl source = new TaskImpl();
        PendingTask chained = source.onSuccessTask(inline, r -> "go".equals(r) ? next : null);
        source.setResult("go");
        next.setResult("done");
        assertEquals("done", outcome(chained));

        TaskImpl nullSource = new TaskImpl();
        PendingTask nullChained = nullSource.onSuccessTask(inline, r -> null);
        nullSource.setResult("x");
        assertEquals("Continuation returned null", ((NullPointerException) outcome(nullChained)).getMessage());

        Exception boom = new Exception("boom");
        TaskImpl failed = new TaskImpl();
        PendingTask failedChain = failed.onSuccessTask(inline, r -> next);
        failed.setException(boom);
        assertSame(boom, outcome(failedChain));

        TaskImpl canceled = new TaskImpl();
        PendingTask canceledChain = canceled.onSuccessTask(inline, r -> next);
        canceled.cancel();
        assertEquals("canceled", outcome(canceledChain));

        TaskImpl throwing = new TaskImpl();
        PendingTask thrown = throwing.onSuccessTask(inline, r -> {
            throw new IllegalArgumentException("bad");
        });
        throwing.setResult("x");
        assertEquals("bad", ((Exception) outcome(thrown)).getMessage());
    }
}
