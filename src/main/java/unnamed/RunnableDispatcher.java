package unnamed;

/** One Runnable for delayed tasks; `kind` chooses the target: 17 a scanner controller, any other a location request. */
public final class RunnableDispatcher implements Runnable {
    public final Object target;
    public final int kind;

    public RunnableDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 17:
                // The NORMAL-speed throttle ends: the next frame is scanned.
                ((ScannerController) target).throttled = false;
                return;
            default:
                ((CurrentLocationRequest) target).finish("timeout");
        }
    }
}
