package unnamed;

/** The stream specification a session is opened for. */
public final class SessionSpec {
}
