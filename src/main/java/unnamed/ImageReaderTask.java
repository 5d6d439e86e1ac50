package unnamed;

/** The work ImageReaderDispatcher queues for an available image (kind 0): hands the controller to the callback. */
public final class ImageReaderTask implements Runnable {
    public final int kind;
    public final ImageReaderController controller;
    public final ImageCallback callback;

    public ImageReaderTask(int kind, ImageReaderController controller, ImageCallback callback) {
        this.kind = kind;
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onImageAvailable(controller);
    }
}
