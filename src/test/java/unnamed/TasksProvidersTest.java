/*
 * Checks small hand-off helpers and LimitedWorkerPool. The helpers pass a typeface, a value or a
 * provider on to a target. The pool runs queued blocks through a TaskDispatcher with one worker
 * slot, yields after 16 blocks, and gives its slot back when the dispatcher refuses.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksProvidersTest {
    private final List<Object> got = new ArrayList<>();

    @Test
    public void handOffsReachTheirTargets() {
        TextFontHelper request = new TextFontHelper();
        request.asyncFontPending = true;
        // The view reference is empty, so only the request's typeface is checked.
        new TypefaceCallback(new TypefaceApplier(request, -1, 0, new WeakReference<>(null))).onFontRetrieved(Typeface.SERIF);
        JobInfoSchedulerService service = Robolectric.setupService(JobInfoSchedulerService.class);
        service.onStartJob(null);
        // A single idle of the main looper lets both the typeface hand-off and the started job
        // finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Typeface.SERIF, request.fontTypeface);
        assertTrue(shadowOf(service).getIsJobFinished() && !shadowOf(service).getIsRescheduleNeeded());

        ((ValueConsumer) got::add).acceptOn(InlineExecutors.INSTANCE, "v");
        ValueHolder holder = new ValueHolder();
        // Nothing is delivered while the holder's value is null.
        holder.deliverTo(got::add, InlineExecutors.INSTANCE);
        holder.value = "held";
        holder.deliverTo(got::add, InlineExecutors.INSTANCE);
        assertEquals(List.of("v", "held"), got);
    }

    @Test
    public void deferredProviderTakesOneDelegateAndLazySetQueues() {
        DeferredProvider deferred = new DeferredProvider(got::add);
        ValueProvider provider = () -> "a";
        // The first provide stores the delegate and passes it to the consumer; a second provide
        // throws IllegalStateException.
        deferred.provide(provider);
        assertSame(provider, deferred.delegate);
        assertEquals(List.of(provider), got);
        try {
            deferred.provide(provider);
            fail();
        } catch (IllegalStateException expected) {
        }
        LazyValueSet set = new LazyValueSet();
        set.add(provider);
        // Providers added before the first get stay unresolved; get resolves them, and later adds
        // go straight into values.
        assertNull(set.values);
        assertEquals(Set.of("a"), set.get());
        set.add(() -> "b");
        assertEquals(Set.of("a", "b"), set.values);
    }

    @Test
    public void poolDrainsReportsErrorsAndYieldsAfterSixteen() {
        List<Runnable> dispatched = new ArrayList<>();
        LimitedWorkerPool pool = new LimitedWorkerPool(new TaskDispatcher(dispatched::add), 1);
        // The worker runs on the test thread through the collected runnables, so a failing block
        // reaches this thread's handler, which records the message.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> got.add(e.getMessage()));
        for (int i = 0; i < 20; i++) {
            int n = i;
            pool.dispatch(() -> got.add(n == 3 ? 1 / 0 : n));
        }
        dispatched.get(0).run();
        // The first worker stops after 16 blocks, with block 3's error at index 3, and leaves a
        // second worker in the dispatcher for the remaining four.
        assertEquals(16, got.size());
        assertEquals("/ by zero", got.get(3));
        dispatched.get(1).run();
        Thread.currentThread().setUncaughtExceptionHandler(null);
        assertEquals(20, got.size());
        // The worker count is back to 0 once the queue is empty.
        assertEquals(0, LimitedWorkerPool.RUNNING_WORKERS.get(pool));
    }

    @Test
    public void failedDispatchGivesItsWorkerSlotBack() {
        List<Runnable> dispatched = new ArrayList<>();
        LimitedWorkerPool pool = new LimitedWorkerPool(new TaskDispatcher(block -> {
            if (dispatched.add(block) && dispatched.size() == 1) throw new RejectedExecutionException("full");
        }), 1);
        try {
            // The dispatcher refuses the first worker, so dispatch throws DispatchFailure and this
            // block never runs; the freed slot lets the next dispatch start a new worker.
            pool.dispatch(() -> got.add("lost"));
            fail();
        } catch (DispatchFailure expected) {
        }
        pool.dispatch(() -> got.add("ran"));
        dispatched.get(1).run();
        assertEquals(List.of("ran"), got);
    }
}
