package unnamed;

/** A frame's status code (10: failed). */
public final class FrameStatus {
    public final int code;

    public FrameStatus(int code) {
        this.code = code;
    }
}
