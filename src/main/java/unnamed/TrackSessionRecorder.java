/*
 * Tracks in-flight frames for a set of stream outputs. A main FrameQueue holds per-frame snapshot
 * info, and one queue per stream output holds per-output results. Frame-start callbacks fill the
 * queues, while lost buffers and failures remove entries. Partial results update only the main
 * buffer. Non-repeating and aborted requests are forwarded to the request sink, and close shuts
 * the sink and every queue.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class TrackSessionRecorder implements AutoCloseable, FrameEventListener {
    public final FrameQueue buffer;
    public final LinkedHashMap mapsByTrack;
    public final StreamLayout source;
    public final Checks pool;
    public final RequestSink sink;
    public final Set streams;

    public TrackSessionRecorder(StreamLayout layout, RequestSink requestSink) {
        this.source = layout;
        this.sink = requestSink;
        this.buffer = new FrameQueue(QueueMode.DEFAULT);
        IndexedMap outputs = layout.outputs;
        // The layout's outputs drive this map, so mapsByTrack has one entry per output stream key,
        // in the layout's iteration order.
        LinkedHashMap queuesByStream = new LinkedHashMap(MapSizing.capacity(outputs.size));
        Iterator it = outputs.entrySet().iterator();
        // Each configured output gets a queue for each output id of its stream; a stream missing from
        // the layout ends construction with an exception.
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            int streamId = ((StreamKey) entry.getKey()).value;
            StreamOutput output = (StreamOutput) entry.getValue();
            StreamEntry stream = layout.getStream(streamId);
            if (stream == null) {
                Checks.fail("Required value was null.");
                throw null;
            }
            // The output is dereferenced here, so a stream with no output fails with
            // NullPointerException.
            layout.getOutput(streamId).getClass();
            LinkedHashMap queues = new LinkedHashMap();
            for (int outputId : stream.outputIds) {
                queues.put(new OutputKey(outputId), new FrameQueue(QueueMode.DEFAULT));
            }
            queuesByStream.put(entry.getKey(), queues);
        }
        this.mapsByTrack = queuesByStream;
        // streams collects the StreamEntry for each tracked key. Each FrameSnapshot created in
        // onStarted receives this set.
        Iterable keySet = this.mapsByTrack.keySet();
        ArrayList arrayList = new ArrayList(CollectionHelpers.sizeOrDefault(keySet));
        Iterator it2 = keySet.iterator();
        while (it2.hasNext()) {
            StreamEntry stream = this.source.getStream(((StreamKey) it2.next()).value);
            if (stream == null) {
                Checks.fail("Required value was null.");
                throw null;
            }
            arrayList.add(stream);
        }
        this.streams = SetConversions.toSet(arrayList);
        this.pool = new Checks(16);
    }

    @Override
    public final void close() {
        this.sink.close();
        this.buffer.close();
        Iterator it = this.mapsByTrack.values().iterator();
        while (it.hasNext()) {
            Iterator it2 = ((Map) it.next()).values().iterator();
            while (it2.hasNext()) {
                ((FrameQueue) it2.next()).close();
            }
        }
    }

    @Override
    public final void onBufferLost(RequestInfo request, long frameNumber, int streamId, int outputId) {
        // A stream that is not tracked is ignored. An unknown output id within a tracked stream
        // fails the check instead.
        Map map = (Map) this.mapsByTrack.get(new StreamKey(streamId));
        if (map == null) {
            return;
        }
        if (this.source.getOutput(streamId) == null) {
            Checks.fail("Required value was null.");
            return;
        }
        if (!map.containsKey(new OutputKey(outputId))) {
            Checks.fail("Check failed.");
            return;
        }
        // Losing one output's buffer drops the frame from every output queue of that stream, not
        // just the queue of the lost output.
        Iterator it = map.values().iterator();
        while (it.hasNext()) {
            ((FrameQueue) it.next()).remove(frameNumber);
        }
    }

    @Override
    public final void onStarted(RequestInfo request, long frameNumber, long timestamp) {
        FrameSnapshot snapshot = new FrameSnapshot(request, frameNumber, timestamp, this.streams);
        // The main buffer gets the frame number in the third position, whereas the per-output
        // queues below get the timestamp there.
        this.buffer.put(frameNumber, timestamp, frameNumber, snapshot.frameInfo);
        OutputList outputs = snapshot.outputs;
        int count = outputs.count();
        for (int i = 0; i < count; i++) {
            OutputResult result = (OutputResult) outputs.get(i);
            Map map = (Map) this.mapsByTrack.get(new StreamKey(result.streamId));
            if (map == null) {
                Checks.fail("Required value was null.");
                return;
            }
            FrameQueue queue = (FrameQueue) map.get(new OutputKey(result.outputId));
            if (queue == null) {
                Checks.fail("Required value was null.");
                return;
            }
            // The result is queued first and removed at once if the request does not use its
            // stream. As a result, outputs of unrequested streams keep no entry for this frame.
            queue.put(frameNumber, timestamp, timestamp, result);
            if (!request.getStreams().keySet().contains(new StreamKey(result.streamId))) {
                queue.remove(snapshot.frameNumber);
            }
        }
        FrameCompletion completion = new FrameCompletion(snapshot);
        // Repeating requests are not forwarded to the sink at frame start. complete runs after any
        // send.
        if (!request.isRepeating()) {
            this.sink.send(request.getRequest());
        }
        completion.complete();
    }

    @Override
    public final void onFailed(RequestInfo request, long frameNumber, FailureReport failure) {
        // The main buffer is always updated with the failure status. Per-output entries are
        // dropped only when failure.isCaptured() is false.
        FrameStatus status = new FrameStatus(10);
        this.buffer.update(frameNumber, status);
        if (failure.isCaptured()) {
            return;
        }
        Iterator it = request.getStreams().keySet().iterator();
        while (it.hasNext()) {
            // Streams in the request that are not tracked here are skipped.
            Map map = (Map) this.mapsByTrack.get(it.next());
            if (map == null) {
                continue;
            }
            Iterator it2 = map.values().iterator();
            while (it2.hasNext()) {
                ((FrameQueue) it2.next()).remove(frameNumber);
            }
        }
    }

    @Override
    public final void onPartialResult(RequestInfo request, long frameNumber, PartialResult result) {
        // Partial results touch only the main buffer, never the per-output queues.
        this.buffer.update(frameNumber, result);
    }

    @Override
    public final void onAborted(CameraRequest request) {
        // Aborted requests are passed to the sink unchanged.
        this.sink.send(request);
    }
}
