package unnamed;

/** Frame information that also holds the capture result's 3A states. */
public final class CaptureResultFrameInfo extends FrameInfo {
    public final CaptureResultState captureResult;

    public CaptureResultFrameInfo(int rotationDegrees, CaptureResultState captureResult) {
        super(rotationDegrees);
        this.captureResult = captureResult;
    }
}
