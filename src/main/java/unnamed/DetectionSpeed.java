package unnamed;

/** How often frames are scanned: NORMAL takes one frame a timeout, UNRESTRICTED every frame. */
public enum DetectionSpeed {
    NORMAL,
    UNRESTRICTED
}
