// Stand-in for Flutter's texture registry: a SurfaceProducer gives a real Surface over a SurfaceTexture, sized on request.
package io.flutter.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public final class TextureRegistry {
    private TextureRegistry() {}

    public static final class SurfaceProducer {
        /** Told when the producer's surface goes away. */
        public interface Callback {
            void onSurfaceCleanup();
        }

        private final SurfaceTexture texture = new SurfaceTexture(0);
        private Surface surface;
        private Callback callback;
        private int width = 1;
        private int height = 1;

        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        public void setSize(int width, int height) {
            this.width = width;
            this.height = height;
            texture.setDefaultBufferSize(width, height);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public Surface getSurface() {
            if (surface == null || !surface.isValid()) {
                surface = new Surface(texture);
            }
            return surface;
        }

        /** The engine drops the producer: the callback is told, then the surface goes. */
        public void release() {
            if (callback != null) {
                callback.onSurfaceCleanup();
            }
            if (surface != null) {
                surface.release();
            }
            texture.release();
        }
    }
}
