package unnamed;

/** A suspend function's frame: resuming it re-enters the function and hands its result to the caller. */
public abstract class ContinuationBase implements ParentContinuation {
    public final ParentContinuation completion;

    protected ContinuationBase(ParentContinuation completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object value);

    @Override
    public void resumeWith(Object value) {
        Object outcome = invokeSuspend(value);
        if (outcome != SuspendHelper.SUSPENDED && this.completion != null) {
            this.completion.resumeWith(outcome);
        }
    }
}
