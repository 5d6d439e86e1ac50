package unnamed;

/** Analyses the camera's frames. */
public interface FrameListener {
    void processImage(AnalysisFrame image);
}
