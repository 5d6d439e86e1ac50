package unnamed;

import io.flutter.view.TextureRegistry;

/**
 * Holds a callback's target; `kind` says what it is. Kind 26 is a preview surface request, whose
 * surface is handed back when the producer cleans its surface up; kind 3 holds a MethodResult.
 */
public final class CallbackDispatcher implements TextureRegistry.SurfaceProducer.Callback {
    public final Object target;
    public final int kind;

    public CallbackDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onSurfaceCleanup() {
        ((SurfaceRequestHandle) target).invalidate();
    }
}
