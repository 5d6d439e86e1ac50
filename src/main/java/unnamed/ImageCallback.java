package unnamed;

/** Told on its executor that the controller's reader has an image. */
public interface ImageCallback {
    void onImageAvailable(ImageReaderController controller);
}
