package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

/** The camera runtime: its start-up job, its orientation tracker (made on first use), its cameras and executor. */
public final class CameraRuntime {
    public final CoroutineJob startupTask = new CoroutineJob();
    public final LazyValue orientationTracker;
    public final CameraRegistry cameraRegistry = new CameraRegistry();
    public final Executor executor;

    public CameraRuntime(Context context, Executor executor) {
        this.orientationTracker = new LazyValue(new LambdaThunk(context, 10));
        this.executor = executor;
    }
}
