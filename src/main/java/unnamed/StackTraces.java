package unnamed;

import java.util.Arrays;

/** Stack trace helpers. */
public final class StackTraces {
    private StackTraces() {}

    /** Drops the frames up to and including the last one of the named class. */
    public static void sanitize(Throwable error, String className) {
        StackTraceElement[] trace = error.getStackTrace();
        int last = -1;
        for (int i = 0; i < trace.length; i++) {
            if (className.equals(trace[i].getClassName())) {
                last = i;
            }
        }
        error.setStackTrace(Arrays.copyOfRange(trace, last + 1, trace.length));
    }
}
