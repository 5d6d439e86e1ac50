package unnamed;

import java.io.Closeable;
import java.io.IOException;

/** Closing after a failure. */
public final class CloseHelpers {
    private CloseHelpers() {}

    /** Closes the resource; a failure to close is added to `cause`, when there is one, instead of replacing it. */
    public static void closeFinally(Closeable resource, Throwable cause) throws IOException {
        if (resource == null) return;
        if (cause == null) {
            resource.close();
            return;
        }
        try {
            resource.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
