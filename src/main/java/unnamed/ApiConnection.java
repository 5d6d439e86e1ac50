package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * Connects one API client to its remote service: the service is asked for once the connection is
 * ready and, when the client requires sign-in, an account accessor and scopes have arrived.
 */
public final class ApiConnection {
    public final ApiManager manager;
    public final Object key;
    public final ApiClient client;
    public boolean serviceReady;
    public AccountAccessor accessor;
    public Set scopes;

    public ApiConnection(ApiManager manager, Object key, ApiClient client) {
        this.manager = manager;
        this.key = key;
        this.client = client;
    }

    /** Handles the connection result on the main thread (MultiTaskRunnable kind 10). */
    public void onConnectionResult(ConnectionStatus status) {
        new Handler(Looper.getMainLooper()).post(new MultiTaskRunnable(10, status, this));
    }

    /** Fails the client connection kept under this key. */
    public void onConnectionFailed(ConnectionStatus status) {
        ClientConnection clientConnection = manager.clients.get(key);
        if (clientConnection != null) {
            clientConnection.onFailed(status, null);
        }
    }
}
