package unnamed;

/** A feature of a capture, with the capability it needs (null: none). */
public abstract class CaptureFeature {
    public abstract CaptureCapability getConstraint();
}
