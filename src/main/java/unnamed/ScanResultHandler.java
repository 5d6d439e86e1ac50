/*
 * When the scanner reports, this first releases the analysed frame and then passes the detected
 * strings to the controller's callbacks.
 */
package unnamed;

import com.google.mlkit.vision.common.InputImage;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Releases a scanned frame and hands the codes found in it to the controller's callbacks. */
public final class ScanResultHandler {
    private final ScannerController controller;
    private final AnalysisFrame image;
    /**
     * Shared with the other paths that may release this frame; releaseFrame flips it so the frame
     * is closed and the bitmap recycled only once.
     */
    private final AtomicBoolean closed;
    private final ObjectHolder bitmap;

    public ScanResultHandler(ScannerController controller, AnalysisFrame image, InputImage inputImage,
            AtomicBoolean closed, ObjectHolder bitmap) {
        this.controller = controller;
        this.image = image;
        this.closed = closed;
        this.bitmap = bitmap;
    }

    @SuppressWarnings("unchecked")
    public void handle(Object barcodes) {
        // Releasing before onResult frees the frame even if the callback throws.
        ScannerController.releaseFrame(closed, bitmap, image);
        controller.callbacks.onResult((List<String>) barcodes);
    }
}
