/*
 * Converts a frame's YUV image into an ARGB_8888 bitmap pixel by pixel: luma comes from plane 0
 * and chroma from planes 1 and 2, then each channel is computed with fixed coefficients and
 * clamped.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.Image;

import java.nio.ByteBuffer;

/** Turns a frame's YUV_420_888 media image into an ARGB bitmap. */
public final class FrameBitmaps {
    private FrameBitmaps() {}

    public static Bitmap toBitmap(AnalysisFrame frame) {
        Image image = frame.source.mediaImage();
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float luma = sample(planes[0], x, y);
                // Chroma is sampled at half resolution on both axes, so pixel (5, 3) reads chroma
                // (2, 1); subtracting 128 centres U and V on zero.
                float u = sample(planes[1], x / 2, y / 2) - 128;
                float v = sample(planes[2], x / 2, y / 2) - 128;
                pixels[y * width + x] = 0xff000000 | clamp(luma + 1.402f * v) << 16
                        | clamp(luma - 0.344f * u - 0.714f * v) << 8 | clamp(luma + 1.772f * u);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int sample(Image.Plane plane, int x, int y) {
        ByteBuffer buffer = plane.getBuffer();
        // Row and pixel strides locate the sample whatever the plane's padding or interleaving; &
        // 0xff turns the signed byte into 0 to 255.
        return buffer.get(y * plane.getRowStride() + x * plane.getPixelStride()) & 0xff;
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
