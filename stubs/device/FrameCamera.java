// Stand-in for the camera device: makes a YUV_420_888 frame (android.media.Image) from a bitmap, as a camera's
// image reader hands it on.
package device;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Converts a bitmap into a planar YUV 4:2:0 frame: a luma byte per pixel, and U and V bytes taken
 * from the top-left pixel of each 2x2 block.
 */
public final class FrameCamera {
    private FrameCamera() {}

    public static Image capture(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        byte[] y = new byte[width * height];
        byte[] u = new byte[chromaWidth * chromaHeight];
        byte[] v = new byte[chromaWidth * chromaHeight];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int pixel = bitmap.getPixel(col, row);
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;
                y[row * width + col] = (byte) Math.round(0.299f * r + 0.587f * g + 0.114f * b);
                if (row % 2 == 0 && col % 2 == 0) {
                    int chroma = (row / 2) * chromaWidth + col / 2;
                    u[chroma] = (byte) Math.round(128 - 0.169f * r - 0.331f * g + 0.5f * b);
                    v[chroma] = (byte) Math.round(128 + 0.5f * r - 0.419f * g - 0.081f * b);
                }
            }
        }
        Image.Plane[] planes = {plane(y, width, 1), plane(u, chromaWidth, 1), plane(v, chromaWidth, 1)};
        long timestamp = System.nanoTime();
        return new Image() {
            private boolean closed;

            @Override
            public int getFormat() {
                return ImageFormat.YUV_420_888;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public long getTimestamp() {
                return timestamp;
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Plane[] getPlanes() {
                if (closed) {
                    throw new IllegalStateException("Image is already closed");
                }
                return planes;
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    private static Image.Plane plane(byte[] data, int rowStride, int pixelStride) {
        return new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return pixelStride;
            }

            @Override
            public ByteBuffer getBuffer() {
                // Each call wraps the array in a new heap buffer, unlike Android's planes, which
                // give a direct buffer.
                return ByteBuffer.wrap(data);
            }
        };
    }
}
