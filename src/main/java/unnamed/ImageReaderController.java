package unnamed;

/** The open or closed state of an image reader; ImageReaderDispatcher queues work only while it is open. */
public final class ImageReaderController {
    public final Object lock = new Object();
    public boolean closed;

    public void close() {
        synchronized (lock) {
            closed = true;
        }
    }
}
