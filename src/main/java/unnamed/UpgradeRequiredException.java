package unnamed;

/** The terminal answered in an older protocol than this app speaks. */
public final class UpgradeRequiredException extends RuntimeException {
    public UpgradeRequiredException() {
        super("TERMINAL_UPGRADE_REQUIRED");
    }
}
