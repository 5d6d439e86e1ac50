package unnamed;

import android.media.Image;

/** A frame from the camera: its media image (null when it has none) and its information; closed once. */
public final class CameraFrame {
    private final Image mediaImage;
    private final FrameInfo frameInfo;
    boolean closed;

    public CameraFrame(Image mediaImage, FrameInfo frameInfo) {
        this.mediaImage = mediaImage;
        this.frameInfo = frameInfo;
    }

    public Image mediaImage() {
        return mediaImage;
    }

    public FrameInfo frameInfo() {
        return frameInfo;
    }

    public synchronized void close() {
        if (!closed && mediaImage != null) {
            mediaImage.close();
        }
        closed = true;
    }
}
