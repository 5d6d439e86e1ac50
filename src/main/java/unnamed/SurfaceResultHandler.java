package unnamed;

import android.view.Surface;

/** Runs when the camera has stopped using a surface; kind 1 releases it. */
public final class SurfaceResultHandler implements Runnable {
    private final Surface surface;
    private final int kind;

    public SurfaceResultHandler(Surface surface, int kind) {
        this.surface = surface;
        this.kind = kind;
    }

    @Override
    public void run() {
        surface.release();
    }
}
