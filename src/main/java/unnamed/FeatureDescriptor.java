package unnamed;

/** A feature that FeatureMatcher offers or is asked for: its id, capture capability and conflict policy. */
public final class FeatureDescriptor {
    public final int id;
    public final CaptureCapability capture;
    public final ConflictPolicy policy;

    public FeatureDescriptor(int id, CaptureCapability capture, ConflictPolicy policy) {
        this.id = id;
        this.capture = capture;
        this.policy = policy;
    }
}
