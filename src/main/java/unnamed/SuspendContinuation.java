/*
 * Continuation that stores the resumed value, sets the sign bit of label, and calls
 * SuspendHelper.execute again with itself.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationBase {
    public CoroutineOwner owner;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        return SuspendHelper.execute(0L, null, this);
    }

    public SuspendContinuation(ParentContinuation parentContinuation) {
        super(parentContinuation);
    }
}
