package unnamed;

/**
 * Runs when a future is done. Kind 7: a registry's camera is released, and the deinit future
 * completes with the last one. Kind 9: the runtime's shutdown completer is finished.
 */
public final class TaskRunnable implements Runnable {
    private final int kind;
    private final Object owner;
    private final Object payload;

    public TaskRunnable(int kind, Object owner, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void run() {
        if (kind == 7) {
            CameraRegistry registry = (CameraRegistry) owner;
            synchronized (registry.lock) {
                registry.releasingCameras.remove(payload);
                if (registry.releasingCameras.isEmpty()) {
                    registry.deinitCompleter.set(null);
                    registry.deinitCompleter = null;
                    registry.deinitFuture = null;
                }
            }
            return;
        }
        ((Completer) payload).set(null);
    }
}
