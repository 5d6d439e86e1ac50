package unnamed;

/** Answers the camera's requests for a preview surface. */
public interface StreamHandler {
    void attachSurface(SurfaceRequestHandle surfaceRequest);
}
