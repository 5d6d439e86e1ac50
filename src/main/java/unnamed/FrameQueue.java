/*
 * Keeps per-frame records keyed by frame number in insertion order: put registers a frame, update
 * appends to a known frame's list, remove drops one, and close marks the queue closed and empties
 * it, all synchronized on the queue.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/** Frames by frame number, each with its timestamp, order key and value, and the updates that reached it since. */
public final class FrameQueue {
    public static final class Frame {
        public final long timestamp;
        public final long order;
        public final Object value;
        public final ArrayList<Object> updates = new ArrayList<>();

        Frame(long timestamp, long order, Object value) {
            this.timestamp = timestamp;
            this.order = order;
            this.value = value;
        }
    }

    public final QueueMode mode;
    public final LinkedHashMap<Long, Frame> frames = new LinkedHashMap<>();
    public boolean closed;

    public FrameQueue(QueueMode mode) {
        this.mode = mode;
    }

    /**
     * Putting an existing frame number replaces its record and discards the updates gathered so
     * far.
     */
    public synchronized void put(long frameNumber, long timestamp, long order, Object value) {
        frames.put(frameNumber, new Frame(timestamp, order, value));
    }

    public synchronized void update(long frameNumber, Object update) {
        Frame frame = frames.get(frameNumber);
        // An update for a frame never put, or already removed, is dropped.
        if (frame != null) {
            frame.updates.add(update);
        }
    }

    public synchronized void remove(long frameNumber) {
        frames.remove(frameNumber);
    }

    public synchronized void close() {
        closed = true;
        frames.clear();
    }
}
