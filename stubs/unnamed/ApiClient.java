// Stands in for a Google Play services API client and its service broker, which these machines
// lack: it keeps the connection state and records the remote-service requests the broker would
// answer; a disconnected client is refused the service with SecurityException.
package unnamed;

import java.util.Set;

public class ApiClient {
    private final boolean signInRequired;
    private final Set scopes;
    public boolean connected = true;
    public AccountAccessor serviceAccessor;
    public Set serviceScopes;

    public ApiClient(boolean signInRequired, Set scopes) {
        this.signInRequired = signInRequired;
        this.scopes = scopes;
    }

    public boolean requiresSignIn() {
        return signInRequired;
    }

    public Set getScopes() {
        return scopes;
    }

    public void getRemoteService(AccountAccessor accessor, Set scopes) {
        if (!connected) {
            throw new SecurityException("Not connected");
        }
        serviceAccessor = accessor;
        serviceScopes = scopes;
    }

    public void disconnect(String reason) {
        connected = false;
    }

    public void disconnect() {
        connected = false;
    }
}
