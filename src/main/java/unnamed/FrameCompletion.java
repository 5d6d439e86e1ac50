package unnamed;

/** Marks a started frame's snapshot complete once its outputs are queued. */
public final class FrameCompletion {
    public final FrameSnapshot snapshot;

    public FrameCompletion(FrameSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public void complete() {
        snapshot.completed = true;
    }
}
