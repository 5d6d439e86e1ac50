package unnamed;

/** A sign-in's status and, on success, its account resolution. */
public final class SignInResponse {
    public final ConnectionStatus status;
    public final AccountResolution resolution;

    public SignInResponse(ConnectionStatus status, AccountResolution resolution) {
        this.status = status;
        this.resolution = resolution;
    }
}
