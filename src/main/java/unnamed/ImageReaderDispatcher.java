/*
 * Hands ImageReader frame-available callbacks to an executor: on each callback, if the controller
 * is not closed, it queues an ImageReaderTask of kind 0 that carries the controller and the
 * callback.
 */
package unnamed;

import android.media.ImageReader;

import java.util.concurrent.Executor;

public final class ImageReaderDispatcher implements ImageReader.OnImageAvailableListener {
    public final ImageReaderController controller;
    public final Executor executor;
    public final ImageCallback callback;

    public ImageReaderDispatcher(ImageReaderController controller, Executor executor, ImageCallback callback) {
        this.controller = controller;
        this.executor = executor;
        this.callback = callback;
    }

    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        // The closed check and the submit happen under the controller's lock, so they run as one
        // step against other holders of that lock.
        synchronized (controller.lock) {
            if (controller.closed) {
                return;
            }
            executor.execute(new ImageReaderTask(0, controller, callback));
        }
    }
}
