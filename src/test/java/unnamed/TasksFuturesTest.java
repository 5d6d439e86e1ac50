package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksFuturesTest {
    private static Throwable cause(Future future) throws InterruptedException {
        try {
            future.get();
            fail();
            return null;
        } catch (ExecutionException e) {
            return e.getCause();
        }
    }

    @Test
    public void plainFutureOutcomeIsCopiedAndUnwrapped() throws Exception {
        FutureTask<Object> input = new FutureTask<>(() -> "v");
        input.run();
        assertEquals("v", new ResultFuture(input, InlineExecutors.INSTANCE).get());

        IllegalStateException boom = new IllegalStateException("boom");
        FutureTask<Object> failing = new FutureTask<>(() -> {
            throw boom;
        });
        failing.run();
        assertSame(boom, cause(new ResultFuture(failing, InlineExecutors.INSTANCE)));
    }

    @Test
    public void transformTakesValueCauseOrCancelAndClearsInput() throws Exception {
        Completer input = new Completer();
        TransformFuture transform = new TransformFuture(input);
        assertSame(input, transform.input);
        input.set("v");
        assertEquals("v", transform.get());
        assertNull(transform.input);

        Completer failing = new Completer();
        TransformFuture failed = new TransformFuture(failing);
        Exception boom = new Exception("boom");
        failing.setException(boom);
        assertSame(boom, cause(failed));

        Completer cancelled = new Completer();
        TransformFuture dropped = new TransformFuture(cancelled);
        cancelled.cancel(true);
        assertTrue(dropped.isCancelled());
        assertNull(dropped.input);
    }

    @Test
    public void suspendedCallResumesOnDispatcherWithResultFailureOrCancel() throws Exception {
        ResumeDispatcher main = new ResumeDispatcher(new Handler(Looper.getMainLooper()));
        SuspendedCall delayed = new SuspendedCall(new Completer(), main);
        main.resumeAfterDelay(500, delayed);
        assertTrue(!delayed.completer.isDone());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(delayed.completer.isDone());

        SuspendedCall elsewhere = new SuspendedCall(new Completer(), new TaskDispatcher(r -> {
            throw new IllegalStateException("refused");
        }));
        try {
            new MultiTaskRunnable(8, main, elsewhere).run();
            fail();
        } catch (DispatchFailure expected) {
            assertEquals("refused", expected.getCause().getMessage());
        }

        Completer future = new Completer();
        SuspendedCall call = new SuspendedCall(new Completer(), main);
        call.await(future);
        future.set("v");
        assertEquals("v", call.completer.get());

        Completer failing = new Completer();
        SuspendedCall failed = new SuspendedCall(new Completer(), main);
        failed.await(failing);
        Exception boom = new Exception("boom");
        failing.setException(boom);
        assertSame(boom, cause(failed.completer));

        Completer cancelled = new Completer();
        SuspendedCall dropped = new SuspendedCall(new Completer(), main);
        dropped.await(cancelled);
        cancelled.cancel(false);
        assertTrue(dropped.completer.isCancelled());
    }
}
