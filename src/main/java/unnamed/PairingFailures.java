package unnamed;

import android.util.Log;

/** Pairing failure helpers. */
public final class PairingFailures {
    private PairingFailures() {}

    /** Refuses the input: throws, so the code after it is never reached. */
    public static void reject(String code) {
        throw new IllegalArgumentException(code);
    }

    /** Records a failure that the caller answers with null. */
    public static void record(String code) {
        Log.i("ZyProvisionSec", code);
    }
}
