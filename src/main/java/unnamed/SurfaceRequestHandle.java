package unnamed;

import android.util.Size;
import android.view.Surface;

import java.util.concurrent.Executor;

/** The camera's request for a preview surface of one resolution. */
public final class SurfaceRequestHandle {
    public final Size resolution;
    Surface surface;
    private Executor executor;
    private Runnable onDone;

    public SurfaceRequestHandle(Size resolution) {
        this.resolution = resolution;
    }

    /** The camera draws into the surface until the request ends; then `onDone` runs on the executor. */
    public synchronized void provideSurface(Surface surface, Executor executor, SurfaceResultHandler onDone) {
        this.surface = surface;
        this.executor = executor;
        this.onDone = onDone;
    }

    /** The request ends: a provided surface is handed back. */
    public synchronized void invalidate() {
        if (surface != null) {
            surface = null;
            executor.execute(onDone);
        }
    }
}
