package unnamed;

import android.os.IInterface;

/** Gives access to the signed-in account, across a binder. */
public interface AccountAccessor extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.common.internal.IAccountAccessor";
}
