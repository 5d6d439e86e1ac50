package unnamed;

import android.util.Log;

/** The camera runtime's log filter: debug and above, or what the tag allows. */
public final class CameraLog {
    private CameraLog() {}

    public static boolean isLoggable(int level, String tag) {
        return level >= Log.DEBUG || Log.isLoggable(tag, level);
    }
}
