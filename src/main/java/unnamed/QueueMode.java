package unnamed;

/** How a FrameQueue keeps its frames. */
public enum QueueMode {
    DEFAULT
}
