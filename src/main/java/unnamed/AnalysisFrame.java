package unnamed;

/** A camera frame handed to analysis; closing it closes the frame. */
public final class AnalysisFrame {
    public final CameraFrame source;
    public final FrameInfo frameInfo;

    public AnalysisFrame(CameraFrame source) {
        this.source = source;
        this.frameInfo = source.frameInfo();
    }

    public void close() {
        source.close();
    }
}
