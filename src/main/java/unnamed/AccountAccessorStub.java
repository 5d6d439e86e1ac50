package unnamed;

import android.os.Binder;
import android.os.IBinder;

/** An account accessor in this process: its binder answers queryLocalInterface with itself. */
public class AccountAccessorStub extends Binder implements AccountAccessor {
    public AccountAccessorStub() {
        attachInterface(this, DESCRIPTOR);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
