/*
 * On a failed scan, releases the frame through ScannerController.releaseFrame and passes a message
 * for the failure to the controller's error callback.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** Releases a frame whose scan failed and reports the failure to the controller's callbacks. */
public final class ScanFailureHandler implements FailureListener {
    private final ScannerController controller;
    private final AtomicBoolean closed;
    private final ObjectHolder bitmap;
    private final AnalysisFrame image;

    public ScanFailureHandler(ScannerController controller, AtomicBoolean closed, ObjectHolder bitmap, AnalysisFrame image) {
        this.controller = controller;
        this.closed = closed;
        this.bitmap = bitmap;
        this.image = image;
    }

    @Override
    public void onFailure(Exception e) {
        ScannerController.releaseFrame(closed, bitmap, image);
        String message = e.getLocalizedMessage();
        // Falls back to toString when there is no localized message, so the callback always gets
        // non-null text.
        controller.callbacks.onError(message == null ? e.toString() : message);
    }
}
