/*
 * Robolectric tests that run real QR images through ScannerController the way the camera analyzer
 * reaches it. Images are drawn with ZXing, wrapped as AnalysisFrame objects and handed to a kind 7
 * handler around a kind 0 handler. The main looper is then drained so that results reach the
 * ScannerCallbacks lists. The tests cover decoded and empty results, NORMAL-speed throttling,
 * frames released on each path tried, error messages, the preview surface and zoom, and closing
 * the scanner when its task completes.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.Size;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import device.FrameCamera;
import io.flutter.view.TextureRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeScannerTest {
    /**
     * Holds one entry per reported frame, each the list of decoded barcode strings; errors holds
     * onError messages in arrival order.
     */
    private final List<List<String>> reports = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final ScannerCallbacks callbacks = new ScannerCallbacks() {
        @Override
        public void onResult(List<String> barcodes) {
            reports.add(barcodes);
        }

        @Override
        public void onError(String message) {
            errors.add(message);
        }
    };

    private static Bitmap qr(String text) throws Exception {
        // Encodes the text into a 160 by 160 matrix and copies it pixel by pixel, set cells black
        // and the rest white, into an ARGB_8888 bitmap of the same size.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 160, 160);
        Bitmap bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 160; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    private static AnalysisFrame frame(Bitmap bitmap) {
        return new AnalysisFrame(new CameraFrame(FrameCamera.capture(bitmap), new FrameInfo(90)));
    }

    private ScannerController controller(DetectionSpeed speed, boolean bitmapInput) {
        // The 500 passed here matches the 500 ms the NORMAL-speed test waits before a new frame is
        // scanned again.
        return new ScannerController(callbacks, speed, 500, bitmapInput, new BarcodeScanner());
    }

    /** As the camera's analyzer calls it: kind 7 forwards to the controller's handler. */
    private static void scan(ScannerController controller, AnalysisFrame frame) {
        new NativeBridgeHandler(new NativeBridgeHandler(controller, 0), 7).processImage(frame);
        // Idling the main looper runs anything the controller posted there, so callbacks have
        // fired before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qrCodeInAFrameReachesTheCallbacks() throws Exception {
        AnalysisFrame frame = frame(qr("zy-terminal-42"));
        scan(controller(DetectionSpeed.UNRESTRICTED, false), frame);
        assertEquals(List.of(List.of("zy-terminal-42")), reports);
        assertTrue(frame.source.closed);
    }

    @Test
    public void bitmapInputDecodesAndAFrameWithoutCodeReportsNone() throws Exception {
        ScannerController controller = controller(DetectionSpeed.UNRESTRICTED, true);
        // A blank bitmap reports an empty list rather than an error, and the QR frame still
        // decodes in bitmap-input mode.
        scan(controller, frame(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        scan(controller, frame(qr("from bitmap")));
        assertEquals(List.of(List.of(), List.of("from bitmap")), reports);
    }

    @Test
    public void normalSpeedScansOneFrameUntilTheDelayedReset() throws Exception {
        ScannerController controller = controller(DetectionSpeed.NORMAL, false);
        AnalysisFrame skipped = frame(qr("second"));
        scan(controller, frame(qr("first")));
        // The second frame arrives while NORMAL speed is still holding back scans, so it is
        // dropped unscanned yet closed; after 500 ms the third frame is scanned.
        scan(controller, skipped);
        assertTrue(skipped.source.closed);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        scan(controller, frame(qr("third")));
        assertEquals(List.of(List.of("first"), List.of("third")), reports);
    }

    @Test
    public void errorsAndMissingImagesReleaseTheFrame() throws Exception {
        ScannerController controller = controller(DetectionSpeed.UNRESTRICTED, false);
        // A frame without an image is only released, since errors ends up with two messages, none
        // for it. Closing the scanner makes the next frame fail with the detector's closed
        // message, and a throwing imageConverter forwards its exception message.
        AnalysisFrame empty = new AnalysisFrame(new CameraFrame(null, new FrameInfo(0)));
        scan(controller, empty);
        controller.scanner.close();
        AnalysisFrame failed = frame(qr("x"));
        scan(controller, failed);
        controller.imageConverter = (image, rotation) -> {
            throw new IllegalArgumentException("unsupported image");
        };
        AnalysisFrame unconverted = frame(qr("y"));
        scan(controller, unconverted);
        assertEquals(List.of("This detector is already closed!", "unsupported image"), errors);
        assertTrue(empty.source.closed && failed.source.closed && unconverted.source.closed);
    }

    @Test
    public void previewSurfaceAndZoom() {
        TextureRegistry.SurfaceProducer producer = new TextureRegistry.SurfaceProducer();
        SurfaceRequestHandle request = new SurfaceRequestHandle(new Size(640, 480));
        // attachSurface sizes the producer to the request's 640 by 480 resolution and gives the
        // request the producer's surface.
        new NativeBridgeHandler(controller(DetectionSpeed.NORMAL, false), producer).attachSurface(request);
        assertEquals(640, producer.getWidth());
        assertEquals(480, producer.getHeight());
        assertSame(producer.getSurface(), request.surface);

        ScannerController controller = controller(DetectionSpeed.NORMAL, false);
        NativeBridgeHandler zoom = new NativeBridgeHandler(new ScannerHost(controller), 0);
        // setZoom reports false while the controller has no bound camera, and true once one is
        // set, passing the ratio on to its controls.
        assertFalse(zoom.setZoom(2f));
        CameraControlsImpl controls = new CameraControlsImpl();
        controller.camera = new BoundCamera(controls);
        assertTrue(zoom.setZoom(2.5f));
        assertEquals(2.5f, controls.zoomRatio, 0f);
    }

    @Test
    public void completionClosesTheScannerAndFailuresReachTheErrorSink() throws Exception {
        BarcodeScanner scanner = new BarcodeScanner();
        TaskImpl failedTask = new TaskImpl();
        // The kind 0 complete listener closes the scanner even when the task failed, so a later
        // process call does not succeed.
        failedTask.addCompleteListener(Runnable::run, new NativeBridgeHandler(scanner, 0));
        failedTask.setException(new IllegalStateException());
        assertFalse(scanner.process(InputImage.fromBitmap(qr("late"), 0)).isSuccessful());

        List<String> sink = new ArrayList<>();
        // A failure's message goes to the sink, or the exception's class name when the message is
        // null.
        NativeBridgeHandler failures = new NativeBridgeHandler((ErrorSink) sink::add, 0);
        failures.onFailure(new IllegalStateException("camera lost"));
        failures.onFailure(new IllegalStateException());
        assertEquals(List.of("camera lost", "java.lang.IllegalStateException"), sink);
    }
}
