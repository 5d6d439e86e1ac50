package unnamed;

import java.util.ArrayDeque;

/** The newest settled frames, newest first (NativeBridgeHandler.onImageAvailable keeps at most 3). */
public final class FrameRingBuffer {
    public final Object lock = new Object();
    public final ArrayDeque<CameraFrame> frames = new ArrayDeque<>();
    public final FrameRemoveCallback removeCallback;

    public FrameRingBuffer(FrameRemoveCallback removeCallback) {
        this.removeCallback = removeCallback;
    }

    /** Takes out the oldest frame; the caller holds the lock. */
    public Object dequeueOldest() {
        return frames.pollLast();
    }
}
