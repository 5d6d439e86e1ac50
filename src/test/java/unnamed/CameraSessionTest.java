/*
 * Tests ActionRunner, whose kind picks the reaction to a session event. Kind 0 closes a
 * StreamController's session and opens and records a new one with the same config. It runs the
 * update listener while the guard is suspended, then flushes pending work and releases the guard.
 * Kind 1 rebuilds an OutputController's session without suspending or flushing, and other kinds
 * pass the session and event to every group listener. ImageReaderDispatcher queues work only while
 * its controller is open.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraSessionTest {
    final SessionEvent event = new SessionEvent();
    final ArrayList<String> seen = new ArrayList<>();

    <T extends StreamController> T bound(T controller, ControllerConfig config) {
        // Gives the controller an open session, an update listener that logs the guard's suspended
        // flag when called, and one pending task that logs "flushed", so seen shows both order and
        // guard state.
        controller.host = "0";
        controller.config = config;
        controller.spec = new SessionSpec();
        controller.session = new SessionHandle("0", config, controller.spec);
        controller.updateListener = () -> seen.add("updated " + controller.guard.suspended);
        controller.guard.pending.add(() -> seen.add("flushed"));
        return controller;
    }

    @Test
    public void kindZeroResetsAStreamController() {
        StreamController controller = bound(new StreamController(), new ControllerConfig());
        SessionHandle old = controller.session;
        new ActionRunner(controller, 0).onEvent(old, event);
        assertTrue(old.closed);
        assertTrue(controller.session.opened);
        assertSame(controller.config, controller.session.config);
        assertEquals(Collections.singletonList(controller.session), controller.sessions);
        assertEquals("[updated true, flushed]", seen.toString());
        assertFalse(controller.guard.suspended);

        // Without a bound session, kind 0 leaves the session null.
        StreamController unbound = new StreamController();
        new ActionRunner(unbound, 0).onEvent(old, event);
        assertNull(unbound.session);
    }

    @Test
    public void kindOneRebuildsAnOutputController() {
        OutputController controller = bound(new OutputController(), new OutputSetup());
        SessionHandle old = controller.session;
        new ActionRunner(controller, 1).onEvent(old, event);
        assertTrue(old.closed);
        assertTrue(controller.session.opened);
        assertEquals(Collections.singletonList(controller.session), controller.sessions);
        assertEquals("[updated false]", seen.toString());
    }

    @Test
    public void otherKindsTellEveryListenerOfTheGroup() {
        ListenerGroup group = new ListenerGroup();
        SessionHandle session = new SessionHandle("0", null, null);
        for (int i = 0; i < 2; i++) {
            group.listeners.add((s, e) -> seen.add(s == session && e == event ? "told" : "wrong"));
        }
        new ActionRunner(group, 2).onEvent(session, event);
        assertEquals("[told, told]", seen.toString());
    }

    @Test
    public void dispatcherQueuesATaskOnlyWhileTheControllerIsOpen() {
        ImageReaderController controller = new ImageReaderController();
        ArrayList<Runnable> queued = new ArrayList<>();
        // Tasks go to a list instead of running, so the test decides when the handler runs; the
        // handler logs whether it got the same controller.
        ImageReaderDispatcher dispatcher =
                new ImageReaderDispatcher(controller, queued::add, c -> seen.add(c == controller ? "image" : "wrong"));
        dispatcher.onImageAvailable(null);
        assertEquals(1, queued.size());
        queued.get(0).run();
        assertEquals("[image]", seen.toString());
        // After close, a new image queues no task.
        controller.close();
        dispatcher.onImageAvailable(null);
        assertEquals(1, queued.size());
    }
}
