// Stand-in for ML Kit's barcode scanner: decodes the image it is given with ZXing and completes the project's own
// task with the texts of the codes found (an empty list when there are none).
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import unnamed.PendingTask;
import unnamed.TaskImpl;

/**
 * Decodes the image with ZXing's multiple-barcode reader into a task holding the texts found,
 * empty when there are none; after close() every call fails.
 */
public final class BarcodeScanner implements Closeable {
    private volatile boolean closed;

    public PendingTask process(InputImage image) {
        TaskImpl task = new TaskImpl();
        if (closed) {
            task.setException(new IllegalStateException("This detector is already closed!"));
            return task;
        }
        List<String> found = new ArrayList<>();
        try {
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(luminance(image)));
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(binary)) {
                found.add(result.getText());
            }
        } catch (NotFoundException none) {
            // No code in the image.
        } catch (RuntimeException e) {
            task.setException(e);
            return task;
        }
        task.setResult(found);
        return task;
    }

    /**
     * The image's rotation is never read here, though ML Kit applies it before detection.
     */
    private static LuminanceSource luminance(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            return new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        }
        Image media = image.getMediaImage();
        Image.Plane luma = media.getPlanes()[0];
        ByteBuffer buffer = luma.getBuffer().duplicate();
        buffer.rewind();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        int rowStride = luma.getRowStride();
        return new PlanarYUVLuminanceSource(
                data, rowStride, data.length / rowStride, 0, 0, media.getWidth(), media.getHeight(), false);
    }

    @Override
    public void close() {
        closed = true;
    }
}
