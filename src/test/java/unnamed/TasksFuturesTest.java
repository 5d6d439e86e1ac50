/*
 * Checks future adapters that copy another future's outcome: a value, the same exception instance,
 * or cancellation. outcome reduces any future to one of these, unwrapping ExecutionException, so
 * each check compares the copy with what was put into the source.
 */
package unnamed;

import static org.junit.Assert.*;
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
    private final Exception boom = new Exception();

    private static Object outcome(Future future) throws InterruptedException {
        try {
            // Cancellation is checked first because get on a cancelled future throws rather than
            // returning a value.
            return future.isCancelled() ? "cancelled" : future.get();
        } catch (ExecutionException e) {
            return e.getCause();
        }
    }

    @Test
    public void plainFutureOutcomeIsCopiedAndUnwrapped() throws Exception {
        FutureTask<Object> input = new FutureTask<>(() -> "v");
        FutureTask<Object> failing = new FutureTask<>(() -> {
            throw boom;
        });
        input.run();
        failing.run();
        // Both inputs have already run, so each wrapper sees a finished task; the failure comes
        // back as boom itself, not wrapped twice.
        assertEquals("v", outcome(new ResultFuture(input, InlineExecutors.INSTANCE)));
        assertSame(boom, outcome(new ResultFuture(failing, InlineExecutors.INSTANCE)));
    }

    @Test
    public void transformTakesValueCauseOrCancelAndClearsInput() throws Exception {
        Completer[] inputs = {new Completer(), new Completer(), new Completer()};
        TransformFuture[] transforms = {new TransformFuture(inputs[0]), new TransformFuture(inputs[1]), new TransformFuture(inputs[2])};
        inputs[0].set("v");
        inputs[1].setException(boom);
        inputs[2].cancel(true);
        assertEquals("v", outcome(transforms[0]));
        assertSame(boom, outcome(transforms[1]));
        assertEquals("cancelled", outcome(transforms[2]));
        // After cancellation the transform no longer holds its input.
        assertNull(transforms[2].input);
    }

    @Test
    public void suspendedCallResumesOnDispatcherWithResultFailureOrCancel() throws Exception {
        ResumeDispatcher main = new ResumeDispatcher(new Handler(Looper.getMainLooper()));
        SuspendedCall delayed = new SuspendedCall(new Completer(), main);
        // The delayed call completes only after 500 ms of main-looper time have passed.
        main.resumeAfterDelay(500, delayed);
        assertTrue(!delayed.completer.isDone());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(delayed.completer.isDone());

        Completer[] futures = {new Completer(), new Completer(), new Completer()};
        SuspendedCall[] calls = new SuspendedCall[3];
        for (int i = 0; i < 3; i++) {
            calls[i] = new SuspendedCall(new Completer(), main);
            // Each call waits on its own future and settles its completer the same way, and each
            // completer is already settled when it is read below.
            calls[i].await(futures[i]);
        }
        futures[0].set("v");
        futures[1].setException(boom);
        futures[2].cancel(false);
        assertEquals("v", outcome(calls[0].completer));
        assertSame(boom, outcome(calls[1].completer));
        assertEquals("cancelled", outcome(calls[2].completer));
    }

    @Test
    public void bridgeFunctionsHandOnTheirResult() throws Exception {
        Completer completer = new Completer();
        // apply returns null and hands its argument to the completer, whose outcome then reads as
        // boom.
        assertNull(new NativeBridgeHandler(new CallbackFunction(completer, 1), 0).apply(boom));
        assertSame(boom, outcome(completer));
        java.util.List<Object> seen = new java.util.ArrayList<>();
        // applyForVoid passes its argument to the VoidFunction and returns null.
        assertNull(new NativeBridgeHandler((VoidFunction) arg -> {
            seen.add(arg);
            return null;
        }, 0).applyForVoid("v"));
        assertEquals(java.util.List.of("v"), seen);
    }
}
