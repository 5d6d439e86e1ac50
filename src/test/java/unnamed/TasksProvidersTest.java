package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.os.Looper;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksProvidersTest {
    @Test
    public void loadedTypefaceReachesTheApplier() {
        TextFontHelper request = new TextFontHelper();
        request.asyncFontPending = true;
        new TypefaceCallback(new TypefaceApplier(request, -1, 0, new WeakReference<>(null))).onFontRetrieved(Typeface.SERIF);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Typeface.SERIF, request.fontTypeface);
    }

    @Test
    public void deferredProviderTakesOneDelegate() {
        DeferredProvider deferred = new DeferredProvider(new ProviderHandler() {});
        ValueProvider provider = () -> "v";
        deferred.provide(provider);
        assertSame(provider, deferred.delegate);
        assertNull(deferred.handler);
        try {
            deferred.provide(provider);
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            new DeferredProvider(null).provide(provider);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void lazySetQueuesProvidersUntilValuesExist() {
        LazyValueSet set = new LazyValueSet();
        set.add(() -> "a");
        assertNull(set.values);
        assertEquals(Set.of("a"), set.get());
        set.add(() -> "b");
        assertEquals(Set.of("a", "b"), set.values);
    }

    @Test
    public void jobFinishesWithoutReschedule() {
        JobInfoSchedulerService service = Robolectric.setupService(JobInfoSchedulerService.class);
        assertTrue(service.onStartJob(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(!shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void poolDrainsReportsErrorsAndYieldsAfterSixteen() {
        List<Runnable> dispatched = new ArrayList<>();
        LimitedWorkerPool pool = new LimitedWorkerPool(new TaskDispatcher(dispatched::add), 1);
        List<Integer> ran = new ArrayList<>();
        List<Throwable> reported = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> reported.add(e));
        try {
            for (int i = 0; i < 20; i++) {
                int n = i;
                pool.dispatch(() -> {
                    ran.add(n);
                    if (n == 3) {
                        throw new IllegalStateException("task 3");
                    }
                });
            }
            assertEquals(1, dispatched.size());
            dispatched.get(0).run();
            assertEquals(16, ran.size());
            assertEquals("task 3", reported.get(0).getMessage());
            assertSame(dispatched.get(0), dispatched.get(1));
            dispatched.get(1).run();
            assertEquals(20, ran.size());
            assertEquals(0, LimitedWorkerPool.RUNNING_WORKERS.get(pool));

            LimitedWorkerPool inline = new LimitedWorkerPool(new TaskDispatcher(InlineExecutors.INSTANCE), 1);
            ran.clear();
            for (int i = 0; i < 20; i++) {
                inline.dispatch(() -> ran.add(0));
            }
            assertEquals(20, ran.size());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
    }

    @Test
    public void dispatcherFailureReleasesTheWorker() {
        List<Runnable> dispatched = new ArrayList<>();
        LimitedWorkerPool pool = new LimitedWorkerPool(new TaskDispatcher(dispatched::add) {
            @Override
            public boolean isDispatchNeeded(Object context) {
                throw new IllegalStateException("asked");
            }
        }, 1);
        for (int i = 0; i < 17; i++) {
            pool.dispatch(() -> {});
        }
        try {
            dispatched.get(0).run();
            fail();
        } catch (DispatchFailure expected) {
            assertEquals("asked", expected.getCause().getMessage());
        }
        assertEquals(0, LimitedWorkerPool.RUNNING_WORKERS.get(pool));
    }

    @Test
    public void consumerAndSinkGetTheirValues() {
        List<Object> got = new ArrayList<>();
        ValueConsumer consumer = got::add;
        consumer.acceptOn(InlineExecutors.INSTANCE, "v");
        ValueHolder holder = new ValueHolder();
        holder.deliverTo(got::add, InlineExecutors.INSTANCE);
        holder.value = "held";
        holder.deliverTo(got::add, InlineExecutors.INSTANCE);
        assertEquals(List.of("v", "held"), got);
    }
}
