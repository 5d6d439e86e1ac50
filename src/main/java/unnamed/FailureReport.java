package unnamed;

/** Why a frame failed, and whether its image was captured all the same. */
public final class FailureReport {
    public final boolean captured;

    public FailureReport(boolean captured) {
        this.captured = captured;
    }

    public boolean isCaptured() {
        return captured;
    }
}
