package unnamed;

/** Told when a frame reader has a frame to acquire. */
public interface ImageListener {
    void onImageAvailable(FrameReader reader);
}
