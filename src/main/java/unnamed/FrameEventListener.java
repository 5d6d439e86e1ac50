/*
 * Receives a capture frame's lifecycle by frame number (start, partial results, failure, lost
 * output buffers) and the abort of a whole request.
 */
package unnamed;

/** Told of each frame's progress through the camera. */
public interface FrameEventListener {
    void onStarted(RequestInfo request, long frameNumber, long timestamp);

    void onPartialResult(RequestInfo request, long frameNumber, PartialResult result);

    void onFailed(RequestInfo request, long frameNumber, FailureReport failure);

    void onBufferLost(RequestInfo request, long frameNumber, int streamId, int outputId);

    void onAborted(CameraRequest request);
}
