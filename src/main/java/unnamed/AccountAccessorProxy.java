/*
 * Holds a remote binder with the descriptor and version it was given; asBinder hands that remote
 * back, so the proxy passes across binder calls unchanged.
 */
package unnamed;

import android.os.IBinder;

/** An account accessor in another process, reached through its binder. */
public final class AccountAccessorProxy implements AccountAccessor {
    private final IBinder remote;
    public final String descriptor;
    public final int version;

    public AccountAccessorProxy(IBinder remote, String descriptor, int version) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.version = version;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
