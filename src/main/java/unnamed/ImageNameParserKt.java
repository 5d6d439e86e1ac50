package unnamed;

import android.os.Looper;

public final class ImageNameParserKt {
    private ImageNameParserKt() {}

    /** Fails unless called on the main thread. */
    public static void checkThread() {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            Checks.fail("Not in application's main thread");
        }
    }
}
