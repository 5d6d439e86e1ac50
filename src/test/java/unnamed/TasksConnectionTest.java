/*
 * Checks how an ApiConnection gains service access, with or without sign-in, and which error codes
 * end up in the shared client's failure. Each test puts the shared ClientConnection under key k in
 * the manager before building the connection.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksConnectionTest {
    private final ApiManager manager = new ApiManager();
    private final ClientConnection client = new ClientConnection();
    private final Set<String> scopes = Set.of("s");

    private ApiConnection connection(boolean signIn) {
        manager.clients.put("k", client);
        // The boolean says whether sign-in is needed; own is the scope set used when it is not.
        return new ApiConnection(manager, "k", new ApiClient(signIn, Set.of("own")));
    }

    private static ConnectionStatus status(int code) {
        return new ConnectionStatus(code);
    }

    @Test
    public void signedInConnectionGetsItsService() {
        ApiConnection connection = connection(true);
        ApiClient signInClient = new ApiClient(false, null);
        AccountAccessorStub accessor = new AccountAccessorStub();
        new SignInHandler(connection, scopes, signInClient).onSignInComplete(new SignInResponse(status(0), new AccountResolution(status(0), accessor)));
        connection.onConnectionResult(status(0));
        // The assertions run only after this idle of the main looper, which runs anything the
        // sign-in path posted there.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(accessor, connection.client.serviceAccessor);
        assertSame(scopes, connection.client.serviceScopes);
        // The sign-in client is left disconnected after its response has been used.
        assertTrue(!signInClient.connected);
    }

    @Test
    public void connectionResultAsksWithoutSignInOrFails() {
        ApiConnection plain = connection(false);
        new MultiTaskRunnable(10, status(0), plain).run();
        assertEquals(Set.of("own"), plain.client.serviceScopes);
        new MultiTaskRunnable(10, status(7), plain).run();
        assertEquals(7, client.failure.errorCode);
        plain.client.disconnect();
        // After disconnect, even a success status ends in a failure with code 10.
        new MultiTaskRunnable(10, status(0), plain).run();
        assertEquals(10, client.failure.errorCode);
    }

    @Test
    public void signInFailuresFailTheConnectionAndDisconnect() {
        ApiConnection connection = connection(true);
        // Each case gives the sign-in status, the resolution status or null, and the expected
        // failure code; both statuses at 0 with no accessor give 4.
        Object[][] cases = {{status(8), null, 8}, {status(0), status(9), 9}, {status(0), status(0), 4}};
        for (Object[] c : cases) {
            ApiClient signInClient = new ApiClient(false, null);
            AccountResolution resolution = c[1] == null ? null : new AccountResolution((ConnectionStatus) c[1], null);
            new MultiTaskRunnable(12, new SignInResponse((ConnectionStatus) c[0], resolution), new SignInHandler(connection, scopes, signInClient)).run();
            assertEquals(c[2], client.failure.errorCode);
            assertTrue(!signInClient.connected);
        }
    }
}
