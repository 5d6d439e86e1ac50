/*
 * Adapts a payload to Callable by kind. Kind 0 runs it as a Runnable and yields null. Kind 1
 * resolves a PendingCall's input, and any other kind resolves a QueuedCall's input, both through
 * the shared ValueResolver.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class DispatchCallable implements Callable {
    public final int kind;
    public final Object payload;

    public DispatchCallable(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                ((Runnable) this.payload).run();
                return null;
            case 1:
                return ValueResolver.INSTANCE.resolve(((PendingCall) this.payload).input);
            default:
                return ValueResolver.INSTANCE.resolve(((QueuedCall) this.payload).input);
        }
    }
}
