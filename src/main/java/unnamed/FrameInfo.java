package unnamed;

/** What the camera says about a frame: its rotation. */
public class FrameInfo {
    private final int rotationDegrees;

    public FrameInfo(int rotationDegrees) {
        this.rotationDegrees = rotationDegrees;
    }

    public int rotationDegrees() {
        return rotationDegrees;
    }
}
