package unnamed;

import android.os.IBinder;

/** The status of resolving the signed-in account, and the binder of its account accessor. */
public final class AccountResolution {
    public final ConnectionStatus status;
    public final IBinder accessorBinder;

    public AccountResolution(ConnectionStatus status, IBinder accessorBinder) {
        this.status = status;
        this.accessorBinder = accessorBinder;
    }
}
