package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/** Passes a sign-in's account accessor and scopes to the connection that waits for them. */
public final class SignInHandler {
    public final ApiConnection connection;
    public final Set scopes;
    public final ApiClient signInClient;

    public SignInHandler(ApiConnection connection, Set scopes, ApiClient signInClient) {
        this.connection = connection;
        this.scopes = scopes;
        this.signInClient = signInClient;
    }

    /** Handles the sign-in response on the main thread (MultiTaskRunnable kind 12). */
    public void onSignInComplete(SignInResponse response) {
        new Handler(Looper.getMainLooper()).post(new MultiTaskRunnable(12, response, this));
    }
}
