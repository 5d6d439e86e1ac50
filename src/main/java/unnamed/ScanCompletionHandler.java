/*
 * On any completion of a scan task, success or failure, hands the shared closed flag, bitmap
 * holder and frame to ScannerController.releaseFrame.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** Releases a frame when its scan completes, whatever the outcome. */
public final class ScanCompletionHandler implements CompleteListener {
    private final AtomicBoolean closed;
    private final ObjectHolder bitmap;
    private final AnalysisFrame image;

    public ScanCompletionHandler(AtomicBoolean closed, ObjectHolder bitmap, AnalysisFrame image) {
        this.closed = closed;
        this.bitmap = bitmap;
        this.image = image;
    }

    @Override
    public void onComplete(PendingTask task) {
        // The task's outcome is ignored here.
        ScannerController.releaseFrame(closed, bitmap, image);
    }
}
