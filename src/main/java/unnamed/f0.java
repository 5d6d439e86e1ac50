package unnamed;

import android.util.Log;

/** Pairing failure helpers. */
public final class f0 {
    private f0() {}

    /** Refuses the input: throws, so the code after it is never reached. */
    public static void w(String code) {
        throw new IllegalArgumentException(code);
    }

    /** Records a failure that the caller answers with null. */
    public static void i(String code) {
        Log.i("ZyProvisionSec", code);
    }
}
