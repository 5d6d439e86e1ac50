package unnamed;

/** A capture request as the camera takes it. */
public final class CameraRequest {
}
