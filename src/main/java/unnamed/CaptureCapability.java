package unnamed;

/** What a capture can do; a higher rank covers every lower one. */
public final class CaptureCapability {
    public final int rank;

    public CaptureCapability(int rank) {
        this.rank = rank;
    }

    public int rank() {
        return rank;
    }
}
