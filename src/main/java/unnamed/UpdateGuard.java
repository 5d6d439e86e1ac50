package unnamed;

import java.util.ArrayDeque;

/** Holds a controller's pending work back while it is suspended; flush runs it once released. */
public final class UpdateGuard {
    public final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    public boolean suspended;

    public void flush() {
        ImageNameParserKt.checkThread();
        while (!suspended && !pending.isEmpty()) {
            pending.poll().run();
        }
    }
}
