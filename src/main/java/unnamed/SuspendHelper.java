package unnamed;

/** A suspend function that waits on a CoroutineOwner and goes on with the value it is resumed with. */
public final class SuspendHelper {
    /** Returned while the call is suspended. */
    public static final Object SUSPENDED = new Object();

    private SuspendHelper() {}

    /** time is the caller's; a re-entry passes 0 and null, and its frame as the continuation. */
    public static Object execute(long time, Object owner, ParentContinuation continuation) {
        SuspendContinuation frame;
        if (continuation instanceof SuspendContinuation
                && (((SuspendContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (SuspendContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new SuspendContinuation(continuation);
        }
        if (frame.label == 0) {
            frame.owner = (CoroutineOwner) owner;
            frame.label = 1;
            frame.owner.waiting = frame;
            return SUSPENDED;
        }
        return frame.result;
    }
}
