/*
 * Unit tests of camera runtime pieces that need no real camera: shutdown through CameraRuntime and
 * CameraRegistry, frame readers feeding a ring buffer, and key-event replies. future wraps a
 * NativeBridgeHandler for a target and kind in an ObservableFuture, and each kind used selects a
 * different bridged operation. Runnable::run as the runtime's executor runs work inline, so every
 * effect is visible right after the call that caused it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeCameraTest {
    private final CameraRuntime runtime = new CameraRuntime(RuntimeEnvironment.getApplication(), Runnable::run);
    private final CameraRegistry registry = runtime.cameraRegistry;

    private static ObservableFuture future(Object target, int kind) {
        return FutureAdapter.getFuture(new NativeBridgeHandler(target, kind));
    }

    /**
     * Exposure and white balance are always converged, so focus alone decides whether a frame is
     * settled.
     */
    private static CameraFrame frame(boolean settled) {
        return new CameraFrame(null, new CaptureResultFrameInfo(0, new CaptureResultState(
                settled ? FocusState.PASSIVE_FOCUSED : FocusState.SCANNING, ExposureState.CONVERGED, WhiteBalanceState.CONVERGED)));
    }

    @Test
    public void shutdownEndsWhenTheLastCameraIsReleased() {
        // Shutdown with two cameras cancels startup, marks the cameras releasing and empties the
        // registry map. A repeated shutdown reuses the same deinit future.
        ObservableFuture startup = future(runtime.startupTask, 0);
        CameraInternalHandle front = new CameraInternalHandle();
        CameraInternalHandle back = new CameraInternalHandle();
        registry.cameras.put("0", back);
        registry.cameras.put("1", front);
        ObservableFuture shutdown = future(runtime, 2);
        ObservableFuture deinit = registry.deinitFuture;
        ObservableFuture repeated = future(runtime, 2);
        assertTrue(startup.isCancelled() && back.releasing && registry.cameras.isEmpty());
        assertSame(deinit, registry.deinitFuture);
        back.onReleased();
        // Shutdown stays pending until the last camera reports released. Then both shutdown
        // futures finish, the deinit future is cleared, and the tracker is never created.
        assertFalse(shutdown.isDone());
        front.onReleased();
        assertTrue(shutdown.isDone() && repeated.isDone() && registry.deinitFuture == null);
        assertFalse(runtime.orientationTracker.isInitialized());
    }

    @Test
    public void shutdownWithoutCamerasResetsACreatedTracker() {
        // getValue creates the tracker, so shutdown without cameras must reset it: lastValue
        // returns to -1 and the observers are dropped.
        OrientationTracker tracker = (OrientationTracker) runtime.orientationTracker.getValue();
        tracker.listener.enable();
        tracker.listener.onOrientationChanged(90);
        tracker.observers.add(rotation -> {});
        assertTrue(future(runtime, 2).isDone());
        assertEquals(-1, tracker.lastValue);
        assertTrue(tracker.observers.isEmpty());
        // Kind 0 over a CoroutineJob finishes normally, without cancellation, when the job
        // completes.
        CoroutineJob job = new CoroutineJob();
        ObservableFuture started = future(job, 0);
        job.complete();
        assertTrue(started.isDone() && !started.isCancelled());
    }

    @Test
    public void readersKeepTheNewestThreeSettledFrames() {
        FrameCollector collector = new FrameCollector(new FrameRingBuffer(new FrameRemoveCallback() {}));
        CountingFrameReader counter = new CountingFrameReader(new NativeBridgeHandler(collector, 0));
        NativeBridgeHandler listener = new NativeBridgeHandler(counter, 12);
        FrameReader reader = new FrameReader(5);
        List<CameraFrame> frames = new ArrayList<>();
        // Settled pattern T F T T T: all 5 images are counted, but only settled ones enter the
        // ring. Its newest three, 4, 3 and 2, are kept newest first, frame 0 is closed on
        // eviction, and frame 1 is closed unused.
        for (boolean settled : new boolean[] {true, false, true, true, true}) {
            CameraFrame frame = frame(settled);
            frames.add(frame);
            reader.post(frame);
            listener.onImageAvailable(reader);
        }
        assertEquals(5, counter.imageCount);
        assertEquals(List.of(frames.get(4), frames.get(3), frames.get(2)), new ArrayList<>(collector.ringBuffer.frames));
        assertTrue(frames.get(0).closed && frames.get(1).closed && !frames.get(2).closed);
    }

    @Test
    public void fullReaderAndRingWithoutCallbackCloseNothing() {
        FrameCollector collector = new FrameCollector(new FrameRingBuffer(null));
        NativeBridgeHandler listener = new NativeBridgeHandler(collector, 0);
        FrameReader reader = new FrameReader(4);
        List<CameraFrame> frames = new ArrayList<>();
        // With no removal callback nothing is ever closed, so the reader of 4 stays full and the
        // ring ends with frames 3, 2, 1. Frame 0 is dropped but left open.
        for (int i = 0; i < 5; i++) {
            frames.add(frame(true));
            reader.post(frames.get(i));
            listener.onImageAvailable(reader);
        }
        assertEquals(List.of(frames.get(3), frames.get(2), frames.get(1)), new ArrayList<>(collector.ringBuffer.frames));
        assertTrue(frames.stream().noneMatch(frame -> frame.closed));
    }

    @Test
    public void keyEventReplySaysWhetherTheEventWasHandled() throws Exception {
        List<Boolean> told = new ArrayList<>();
        // handled counts only as the boolean true. A null event, a missing key and a non-boolean
        // value all report false.
        NativeBridgeHandler reply = new NativeBridgeHandler(new NativeBridgeHandler((KeyEventCallback) told::add, 0), 0);
        reply.onKeyEvent(new JSONObject("{\"handled\":true}"));
        reply.onKeyEvent(null);
        reply.onKeyEvent(new JSONObject("{}"));
        reply.onKeyEvent(new JSONObject("{\"handled\":\"maybe\"}"));
        assertEquals(List.of(true, false, false, false), told);
    }
}
