package unnamed;

/** Set on a frame ring buffer when the frames it evicts are to be closed. */
public interface FrameRemoveCallback {}
