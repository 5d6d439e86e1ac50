package unnamed;

/** A camera's controls: the zoom ratio that its frames are taken with. */
public final class CameraControlsImpl implements CameraControls {
    volatile float zoomRatio = 1f;

    public void setZoomRatio(float ratio) {
        zoomRatio = ratio;
    }
}
