package unnamed;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.common.InputImage;

import java.util.concurrent.atomic.AtomicBoolean;

/** Scans camera frames for barcodes (NativeBridgeHandler.processImage) and holds the bound camera. */
public final class ScannerController {
    /** Turns a camera's media image and its rotation into the scanner's input. */
    public interface ImageConverter {
        Object convert(Image mediaImage, int rotationDegrees);
    }

    public final ScannerCallbacks callbacks;
    public final DetectionSpeed detectionSpeed;
    public final long timeoutMillis;
    public final boolean useBitmapInput;
    public BarcodeScanner scanner;
    public BoundCamera camera;
    public ImageConverter imageConverter = InputImage::fromMediaImage;
    public volatile boolean throttled;

    public ScannerController(ScannerCallbacks callbacks, DetectionSpeed detectionSpeed, long timeoutMillis,
            boolean useBitmapInput, BarcodeScanner scanner) {
        this.callbacks = callbacks;
        this.detectionSpeed = detectionSpeed;
        this.timeoutMillis = timeoutMillis;
        this.useBitmapInput = useBitmapInput;
        this.scanner = scanner;
    }

    /** Closes the frame and recycles the processed bitmap once, however many paths share the flag. */
    public static void releaseFrame(AtomicBoolean closed, ObjectHolder bitmap, AnalysisFrame image) {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        image.close();
        if (bitmap.value != null) {
            ((Bitmap) bitmap.value).recycle();
        }
    }
}
