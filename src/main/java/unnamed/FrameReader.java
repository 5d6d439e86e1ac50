package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** The camera's frames as they arrive; at most `maxImages` may be held acquired and open at once. */
public final class FrameReader {
    private final int maxImages;
    private final ArrayDeque<CameraFrame> arrived = new ArrayDeque<>();
    private final List<CameraFrame> acquired = new ArrayList<>();

    public FrameReader(int maxImages) {
        this.maxImages = maxImages;
    }

    /** The camera hands in a frame. */
    public synchronized void post(CameraFrame frame) {
        arrived.addLast(frame);
    }

    /** The newest frame (null if none); older frames not acquired are closed. */
    public synchronized CameraFrame acquireLatestImage() {
        if (arrived.isEmpty()) {
            return null;
        }
        acquired.removeIf(frame -> frame.closed);
        if (acquired.size() >= maxImages) {
            throw new IllegalStateException("maxImages (" + maxImages + ") has already been acquired");
        }
        CameraFrame latest = arrived.pollLast();
        while (!arrived.isEmpty()) {
            arrived.poll().close();
        }
        acquired.add(latest);
        return latest;
    }
}
