package unnamed;

/** Counts the frames that readers announce, then hands each announcement on to its listener. */
public final class CountingFrameReader {
    public final Object lock = new Object();
    public int imageCount;
    private final ImageListener listener;

    public CountingFrameReader(ImageListener listener) {
        this.listener = listener;
    }

    public void dispatch(FrameReader reader) {
        listener.onImageAvailable(reader);
    }
}
