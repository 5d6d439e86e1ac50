package unnamed;

/** Collects settled frames from a reader into its ring buffer. */
public final class FrameCollector {
    public final FrameRingBuffer ringBuffer;

    public FrameCollector(FrameRingBuffer ringBuffer) {
        this.ringBuffer = ringBuffer;
    }
}
