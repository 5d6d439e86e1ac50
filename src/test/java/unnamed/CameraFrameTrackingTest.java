/*
 * Tests TrackSessionRecorder, which records capture callbacks by frame number into FrameQueue
 * buffers and forwards requests to a RequestSink. A started non-repeating request is sent and
 * stored with its timestamp, later callbacks for that frame append updates, and aborted requests
 * are sent as well. Closing closes the sink and its queues. A layout whose output has a matching
 * stream gets a per-output queue of OutputResult values, and one without that stream is refused.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import org.junit.Test;

public class CameraFrameTrackingTest {
    /**
     * Records the requests sent, in order, and whether close was called.
     */
    static final class Sink implements RequestSink {
        final ArrayList<CameraRequest> sent = new ArrayList<>();
        boolean closed;

        public void send(CameraRequest request) { sent.add(request); }

        public void close() { closed = true; }
    }

    final Sink sink = new Sink();
    /**
     * Stream 1 with output 7, the ids later passed to onBufferLost and used as StreamKey and
     * OutputKey.
     */
    final StreamEntry stream = new StreamEntry(1, 7);

    @Test
    public void framesUpdateTheQueueAndReachTheSink() {
        TrackSessionRecorder recorder = new TrackSessionRecorder(new StreamLayout(stream), sink);
        RequestInfo request = new RequestInfo(new CameraRequest(), false, stream);
        // Starts frame number 5 at timestamp 100.
        recorder.onStarted(request, 5, 100);
        FrameQueue.Frame frame = recorder.buffer.frames.get(5L);
        assertSame(request, frame.value);
        assertEquals(100, frame.timestamp);
        assertEquals(Arrays.asList(request.request), sink.sent);

        PartialResult partial = new PartialResult();
        recorder.onPartialResult(request, 5, partial);
        // A failure report built with false is stored as a FrameStatus with code 10, after the
        // partial result.
        recorder.onFailed(request, 5, new FailureReport(false));
        recorder.onBufferLost(request, 5, 1, 7);
        assertSame(partial, frame.updates.get(0));
        assertEquals(10, ((FrameStatus) frame.updates.get(1)).code);

        CameraRequest aborted = new CameraRequest();
        recorder.onAborted(aborted);
        assertSame(aborted, sink.sent.get(1));

        recorder.close();
        assertTrue(sink.closed);
        assertTrue(recorder.buffer.closed);
    }

    @Test
    public void aRepeatingRequestIsNotSent() {
        TrackSessionRecorder recorder = new TrackSessionRecorder(new StreamLayout(stream), sink);
        // A repeating request is still tracked but never reaches the sink.
        recorder.onStarted(new RequestInfo(new CameraRequest(), true, stream), 1, 2);
        assertTrue(sink.sent.isEmpty());
        assertNotNull(recorder.buffer.frames.get(1L));
    }

    @Test
    public void aConfiguredOutputGetsAQueueForEachOutputOfItsStream() {
        StreamLayout withStream = new StreamLayout(stream);
        withStream.outputs.put(new StreamKey(1), new StreamOutput());
        TrackSessionRecorder recorder = new TrackSessionRecorder(withStream, sink);
        FrameQueue queue = (FrameQueue) ((Map) recorder.mapsByTrack.get(new StreamKey(1))).get(new OutputKey(7));
        RequestInfo request = new RequestInfo(new CameraRequest(), false, stream);
        recorder.onStarted(request, 5, 100);
        assertEquals(7, ((OutputResult) queue.frames.get(5L).value).outputId);
        // Losing frame 5's buffer on stream 1, output 7 drops it from that output's queue, and a
        // request without a stream adds nothing there.
        recorder.onBufferLost(request, 5, 1, 7);
        assertTrue(queue.frames.isEmpty());
        recorder.onStarted(new RequestInfo(new CameraRequest(), false), 6, 100);
        assertTrue(queue.frames.isEmpty());
        recorder.close();
        assertTrue(queue.closed);
        // An output keyed to stream 1 in a layout with no such stream makes construction throw.
        StreamLayout without = new StreamLayout();
        without.outputs.put(new StreamKey(1), new StreamOutput());
        assertThrows(IllegalStateException.class, () -> new TrackSessionRecorder(without, sink));
    }
}
