/*
 * Exercises several small runtime helpers on their own: thread naming, call dispatch by kind,
 * suspension and resumption, zigzag decoding, a null check, and which thread WakeUpWaiter unparks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Supplier;
import org.junit.Test;

public class RuntimePiecesTest {
    private static final Allocator ALLOCATOR = new Allocator() {};

    @Test
    public void smallRuntimePiecesWork() {
        ThreadCounter counter = new ThreadCounter();
        NamedThreadFactory factory = new NamedThreadFactory(Executors.defaultThreadFactory(), "io-", counter);
        // The counter is raised before each name and padded to two digits, so the first thread is
        // io-01; once the count is set to 99 the next thread is io-100.
        assertEquals("io-01", factory.newThread(() -> {}).getName());
        counter.count = 99;
        assertEquals("io-100", factory.newThread(() -> {}).getName());

        int[] runs = {0};
        // Kind 0 runs a Runnable and returns null, kind 1 returns a PendingCall's supplied value,
        // and kind 2 returns a QueuedCall's held value.
        assertNull(new DispatchCallable((Runnable) () -> runs[0]++, 0).call());
        assertEquals(1, runs[0]);
        assertEquals("a", new DispatchCallable(new PendingCall((Supplier) () -> "a"), 1).call());
        assertEquals("b", new DispatchCallable(new QueuedCall("b"), 2).call());

        CoroutineOwner owner = new CoroutineOwner();
        List<Object> results = new ArrayList<>();
        // execute returns the SUSPENDED marker at once; the result reaches the callback only when
        // owner.resume is called, which also clears owner.waiting.
        assertSame(SuspendHelper.SUSPENDED, SuspendHelper.execute(5L, owner, results::add));
        owner.resume("value");
        assertEquals(List.of("value"), results);
        assertNull(owner.waiting);

        // For 3, shifting right by one gives 1, and the set low bit flips it bitwise, giving -2.
        assertEquals(-2, ZigZagCodec.decodeZigZag(3));
        ProvidesNullChecks.checkProvidesNotNull("");
    }

    @Test(expected = NullPointerException.class)
    public void providesRefusesNull() {
        ProvidesNullChecks.checkProvidesNotNull(null);
    }

    @Test(timeout = 5000)
    public void wakeUpWaiterUnparksOnlyAnotherThread() throws Exception {
        WakeUpWaiter waiter = new WakeUpWaiter(ALLOCATOR, Thread.currentThread(), null);
        new Thread(() -> waiter.complete("done")).start();
        // Loops because park may return before the other thread has completed.
        while (!waiter.completed) {
            LockSupport.park(waiter);
        }
        assertEquals("done", waiter.state);

        LockSupport.parkNanos(1); // uses up a permit left from above
        // Completing from the waiter's own thread must not leave a permit, so the 300 ms park
        // below has to last at least 250 ms.
        new WakeUpWaiter(ALLOCATOR, Thread.currentThread(), null).complete("here");
        long start = System.nanoTime();
        LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(300));
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(250));
    }
}
