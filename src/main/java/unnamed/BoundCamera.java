package unnamed;

/** The camera that a scanner controller is bound to. */
public final class BoundCamera {
    private final CameraControls controls;

    public BoundCamera(CameraControls controls) {
        this.controls = controls;
    }

    public CameraControls control() {
        return controls;
    }
}
